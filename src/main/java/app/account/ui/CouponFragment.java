/*
 * Shows one list of coupons, picked by a type argument, and runs the claim and transfer flows for
 * them through MyCouponPresenter, which reports back through the CouponView callbacks here. The
 * type goes to both the presenter and CouponUseAdapter, and only type 0 lets a tapped item be
 * transferred to another account. A successful share leads to a claim request under a blocking
 * progress dialog. Success is handled after a delay; if the fragment is paused by then, the coupon
 * is held in pendingCoupon and pendingSubmit until onResume shows it. The host activity must be a
 * CouponActivity for the count callbacks to work.
 */
package app.account.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import app.list.adapter.CouponUseAdapter;
import app.payment.dialog.BaseDialog;
import app.presenter.MyCouponPresenter;
import app.ui.common.ListFragment;
import app.util.AppUtils;
import app.util.ResIds;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.sdk.common.entity.CouponInfo;
import com.brivivia.sdk.ui.activity.CouponActivity;

public class CouponFragment extends ListFragment<MyCouponPresenter, CouponInfo> implements MyCouponPresenter.CouponView {

    /**
     * List type read from the arguments; it is passed to the presenter and adapter and decides
     * whether item taps do anything.
     */
    public int type;
    public ProgressDialog progressDialog;
    /**
     * True between onResume and onPause; onClaimSuccess uses it to decide whether to show the
     * result now or hold it.
     */
    public boolean resumed;
    /**
     * Set together with pendingCoupon when a claim finishes while paused; onResume uses both and
     * clears them, so the result is shown once.
     */
    public boolean pendingSubmit;
    public CouponInfo pendingCoupon;

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.fragment_coupon;
    }

    /**
     * Puts the type into the arguments, where onCreate reads it; a fragment created any other way
     * has no arguments and fails in onCreate.
     */
    public static Fragment newInstance(int type) {

        CouponFragment fragment = new CouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Read before super.onCreate, so type already holds the argument value if the base
        // onCreate uses it, for example through initPresenter or createAdapter; a missing key
        // gives 0.
        type = getArguments().getInt("type", 0);
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在请求服务器...");
        // Not cancelable, so it stays up until onClaimFailed, onClaimSuccess (at once without a
        // view, else in its delayed task) or onDestroy dismisses it.
        progressDialog.setCancelable(false);

    }

    @Override
    public void onResume() {

        super.onResume();
        resumed = true;
        // Shows a claim result that arrived while paused, then clears both fields so a later
        // resume does not show it again.
        if (pendingSubmit && pendingCoupon != null) {
            AppUtils.showWelfare(pendingCoupon.getCouponId(),2);
            pendingSubmit = false;
            pendingCoupon = null;
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new CouponUseAdapter(mPresenter, type);
    }

    @Override
    public MyCouponPresenter initPresenter() {
        return new MyCouponPresenter(this, type);
    }

    @Override
    public void showTotal(int count, int type) {

        // The type parameter, not the field, picks the counter. Values other than 0, 1 and 2 are
        // ignored, and nothing happens once the fragment is no longer alive.
        if (AppUtils.isAlive(this)) {
            switch (type) {
                case 0:
                    ((CouponActivity) getActivity()).setUnusedCount(count);
                    break;
                case 1:
                    ((CouponActivity) getActivity()).setUsedCount(count);
                    break;
                case 2:
                    ((CouponActivity) getActivity()).setExpiredCount(count);
                    break;
            }
        }
    }

    /**
     * 点击未使用的代金券：输入对方账号转赠
     */
    @Override
    public void onItemClicked(int position, final CouponInfo itemInfo) {
        // Taps on any list other than type 0 do nothing.
        if (type != 0) {
            return;
        }
        final EditText receiverInput = new EditText(getActivity());
        receiverInput.setHint("请输入对方账号");
        receiverInput.setSingleLine();
        BaseDialog dialog = new BaseDialog(getActivity()) {
            @Override
            public View createContentView() {
                return receiverInput;
            }
        };
        dialog.setTitleText("转赠代金券");
        dialog.setSecondaryText("取消");
        dialog.setPrimaryButton("转赠", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver text is trimmed and passed on as it is, so an empty entry reaches
                // the presenter unchanged.
                mPresenter.transferCoupon(itemInfo.getCouponId(), receiverInput.getText().toString().trim());
            }
        });
        dialog.show();
    }

    @Override
    public void onShareSuccess(String id) {

        // Looks the coupon up by id in the adapter's current data; if the list no longer holds it,
        // no claim is made.
        CouponInfo couponInfo = (CouponInfo) adapter.getDataById(id);
        if (couponInfo != null) {
            mPresenter.claimCoupon(couponInfo);
        }
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void onClaimSuccess(final CouponInfo couponInfo) {

        // Without a view there is nothing to post the delayed task on, so only the dialog is
        // closed; the broadcasts and the result display are skipped.
        if (getView() == null) {
            progressDialog.dismiss();
            return;
        }

        // Runs 3000 ms later on the view: it closes the dialog, sends both broadcasts, then shows
        // the coupon at once if resumed, or holds it for onResume.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.GET_MINE_INFO"));
                BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.SHARE_COUPON_TASK_FEEDBACK_SUCCESS"));
                if (resumed) {
                    AppUtils.showWelfare(couponInfo.getCouponId(),2);
                } else {
                    pendingCoupon = couponInfo;
                    pendingSubmit = true;
                }
            }
        }, 3000L);
    }

    @Override
    public void onClaimFailed() {
        progressDialog.dismiss();
        showToast("上传数据失败，请重新分享获取代金券");
    }
}
