/*
 * Lists messages through the shared ListFragment, topped by a system-message card whose title,
 * time and badge come from the presenter through showSysMsgState. Tapping the card clears the
 * badge, records the time of the current state in AccountManager and opens the service-message
 * screen. Tapping a list item follows the JumpInfo stored in that row's view tag. Whenever a
 * refresh or the first page loads, the time of the newest message is saved as well.
 */
package app.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.JumpInfo;
import com.brivivia.sdk.common.entity.MessageInfo;
import com.brivivia.sdk.common.entity.SysMsgStateInfo;

import java.util.List;

import app.data.PageResult;
import app.floatview.JumpHelper;
import app.list.adapter.MessageAdapter;
import app.presenter.MessagePresenter;
import app.ui.common.ListFragment;
import app.util.AccountManager;
import app.util.ResIds;

public class MessageFragment extends ListFragment<MessagePresenter, MessageInfo> implements MessagePresenter.MessageView {
    private ImageView badgeIcon;
    private TextView contentText;
    private TextView titleText;
    /**
     * Last state passed to showSysMsgState; it may be null, in which case a card tap saves no
     * time.
     */
    private SysMsgStateInfo stateInfo;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setBackgroundResource(android.R.color.white);
    }

    @Override
    public View getHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The header fields are assigned here, so showSysMsgState must only run after the list has
        // asked for this header view.
        View sysMsgCardView = inflater.inflate(ResIds.LayoutRes.header_sys_msg, null);
        badgeIcon = sysMsgCardView.findViewById(ResIds.IdRes.iv_sys_msg_badge);
        contentText = sysMsgCardView.findViewById(ResIds.IdRes.tv_sys_msg_content);
        titleText = sysMsgCardView.findViewById(ResIds.IdRes.tv_sys_msg_title);
        sysMsgCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                badgeIcon.setVisibility(View.GONE);
                if (stateInfo != null) {
                    AccountManager.getInstance().saveSysMsgTime(stateInfo.getTime());
                }
                openMessageCenter();
            }
        });
        return sysMsgCardView;
    }

    @Override
    public MessagePresenter initPresenter() {
        return new MessagePresenter(this);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new MessageAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's view tag must hold a JumpInfo; the cast fails for any other tag.
                openJump((JumpInfo) v.getTag());
            }
        });
    }

    @Override
    public String getEmptyText() {
        return "暂无消息";
    }

    @Override
    public void showSysMsgState(SysMsgStateInfo info) {
        stateInfo = info;
        if (info != null) {
            titleText.setText(info.getTitle());
            contentText.setText(info.getTimeStr());
            // The badge shows only for state 1; for example, state 0 or 2 hides it.
            badgeIcon.setVisibility(info.getState() == 1 ? View.VISIBLE : View.GONE);
        } else {
            // With no state, fixed texts replace the title and time, while the badge keeps
            // whatever visibility it had.
            titleText.setText("暂无收到服务消息");
            contentText.setText("");
        }
    }

    @Override
    public void onLoadMoreData(PageResult<MessageInfo> result, boolean isAllDataLoaded) {
        super.onLoadMoreData(result, isAllDataLoaded);
        // Only the first page holds the newest message, so later pages do not overwrite the saved
        // time.
        if (adapter.getPageIndex() == 1) {
            saveFirstMessageTime(result.getList());
        }
    }

    @Override
    public void onRefreshData(PageResult<MessageInfo> result, boolean isAllDataLoaded) {
        super.onRefreshData(result, isAllDataLoaded);
        saveFirstMessageTime(result.getList());
    }

    private void saveFirstMessageTime(List<MessageInfo> list) {
        if (list != null && list.size() > 0) {
            MessageInfo info = list.get(0);
            AccountManager.getInstance().saveMessageTime(info.getTime());
        }
    }

    protected void openJump(JumpInfo info) {
        JumpHelper.handleJump(info);
    }

    protected void openMessageCenter() {
        JumpHelper.openServiceMsg();
    }
}
