/*
 * Lists applicable rebates through ListFragment under a header showing intro text from ConfigStore
 * and a set of tips. When the presenter reports a result, it either opens the apply screen
 * directly or, for code 1, first asks whether to combine several same-day rebates. After a refresh
 * or first page load, the pay time of the newest rebate is recorded, either at once or through the
 * static pendingPayTime that RebateTabFragment saves when it becomes visible.
 */
package app.account.ui;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.framework.helper.ActivityHolder;
import com.brivivia.sdk.common.entity.RebateInfo;
import com.brivivia.sdk.common.entity.RebateIntroInfo;
import com.brivivia.sdk.ui.activity.RebateListActivity;
import com.brivivia.sdk.ui.widget.container.RebateTipsCollectionView;

import java.util.ArrayList;
import java.util.List;

import app.config.ConfigStore;
import app.data.PageResult;
import app.floatview.JumpHelper;
import app.list.adapter.RebateAdapter;
import app.payment.dialog.HtmlMessageDialog;
import app.presenter.RebatePresenter;
import app.ui.common.ListFragment;
import app.util.AccountManager;
import app.util.ResIds;

public class RebateFragment extends ListFragment<RebatePresenter, RebateInfo> implements RebatePresenter.RebateView {
    private TextView introText;
    private RebateTipsCollectionView tipsView;
    private View tipsContainer;
    /**
     * Shared across instances and with RebateTabFragment; null means nothing is waiting to be
     * saved.
     */
    public static Long pendingPayTime;

    public static RebateFragment newInstance() {
        return new RebateFragment();
    }

    @Override
    public View getHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(ResIds.LayoutRes.header_rebate, null);
        introText = headerView.findViewById(ResIds.IdRes.tv_rebate_intro);
        tipsView = headerView.findViewById(ResIds.IdRes.view_rebate_tips);
        tipsContainer = headerView.findViewById(ResIds.IdRes.view_rebate_tips_container);
        return headerView;
    }

    @Override
    public String getEmptyText() {
        return "暂无可申请的返利";
    }

    @Override
    public RebatePresenter initPresenter() {
        return new RebatePresenter(this);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new RebateAdapter(mPresenter);
    }

    @Override
    public void showRebateTips(ArrayList<String> list) {
        RebateIntroInfo info = ConfigStore.getInstance().getRebateIntroInfo();
        // The intro text is HTML from config; a missing config or empty apply text hides the view.
        if (info != null && !TextUtils.isEmpty(info.getApply())) {
            introText.setVisibility(View.VISIBLE);
            introText.setText(Html.fromHtml(info.getApply()));
        } else {
            introText.setVisibility(View.GONE);
        }

        // The tips and their container are shown together only for a non-empty list; a null or
        // empty list hides both.
        if (tipsView != null && list != null && list.size() > 0) {
            tipsView.setVisibility(View.VISIBLE);
            tipsContainer.setVisibility(View.VISIBLE);
            tipsView.setDatas(list);
        } else {
            tipsView.setVisibility(View.GONE);
            tipsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRebateResult(int resultCode, final RebateInfo rebateInfo, final RebateInfo rebateCombineInfo) {
        // For code 1 the user picks between the single rebate and rebateCombineInfo; any other
        // code opens the single rebate right away and ignores rebateCombineInfo.
        if (resultCode == 1) {
            String userName = "您";
            // When a nickname is present, it is wrapped in a font tag with the primary color;
            // otherwise a generic pronoun is used, and setHtml(true) below makes the dialog render
            // the markup.
            if (rebateInfo.getSubAccountInfo() != null && !TextUtils.isEmpty(rebateInfo.getSubAccountInfo().getNickName())) {
                userName = "<font color='" + getResources().getColor(ResIds.ColorRes.color_primary) + "'>" + rebateInfo.getSubAccountInfo().getNickName() + "</font>";
            }
            final HtmlMessageDialog dialog = new HtmlMessageDialog(ActivityHolder.getInstance().getCurrentActivity(),
                    String.format("检测到%s当天在《%s》中有多笔可申请的返利，是否合并一起申请返利？",
                            userName, rebateInfo.getAppName()));
            dialog.setHtml(true);
            dialog.setPrimaryButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0 goes with the single rebate and 1 with the combined record, matching the
                    // non-dialog branch.
                    JumpHelper.openApplyRebate(rebateInfo, 0);
                }
            });
            dialog.setSecondaryButton("合并申请", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpHelper.openApplyRebate(rebateCombineInfo, 1);
                }
            });
            dialog.show();
        } else {
            JumpHelper.openApplyRebate(rebateInfo, 0);
        }
    }

    @Override
    public void onLoadMoreData(PageResult<RebateInfo> result, boolean isAllDataLoaded) {
        super.onLoadMoreData(result, isAllDataLoaded);
        // Only the first page holds the newest rebate, so later pages do not overwrite its pay
        // time.
        if (adapter.getPageIndex() == 1) {
            rememberFirstRebate(result.getList());
        }
    }

    @Override
    public void onRefreshData(PageResult<RebateInfo> result, boolean isAllDataLoaded) {
        super.onRefreshData(result, isAllDataLoaded);
        rememberFirstRebate(result.getList());
    }

    /**
     * Takes the pay time of the first item, so a null or empty list leaves both the saved time and
     * pendingPayTime unchanged.
     */
    private void rememberFirstRebate(List<RebateInfo> list) {
        if (list != null && list.size() > 0) {
            RebateInfo info = list.get(0);
            // Inside RebateListActivity the pay time is saved at once. Elsewhere it is parked in
            // pendingPayTime until the tab fragment becomes visible.
            if (ActivityHolder.getInstance().getCurrentActivity() instanceof RebateListActivity) {
                AccountManager.getInstance().saveRebatePayTime(String.valueOf(info.getPayTime()));
            } else {
                // If several loads happen before the tab is shown, the last one wins, since the
                // field is simply overwritten.
                pendingPayTime = info.getPayTime();
            }

        }
    }
}
