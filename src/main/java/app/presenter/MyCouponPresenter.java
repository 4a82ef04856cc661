/*
 * Fetches each page of coupons for one couponType with CouponListRequest, posts the total to the
 * view, and returns the page to ListPresenter. Claims go through RxHelper and
 * FeedbackContentRequest. Transfers run on background message 17 with CouponUseRequest and refresh
 * the list on success. setupActions registers broadcasts for coupon sharing, login and share-task
 * feedback. handleBroadcast passes share success to the view and refreshes the list for the other
 * two.
 */
package app.presenter;

import app.api.request.CouponListRequest;
import app.api.request.CouponUseRequest;
import app.api.request.FeedbackContentRequest;
import app.data.PageResult;
import app.floatview.RxHelper;
import app.ui.common.ListPresenter;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.brivivia.sdk.common.entity.CouponInfo;

import java.util.ArrayList;

/**
 * Paged list of coupons for one couponType. It adds claiming, share and login broadcasts, and code
 * transfer on top of ListPresenter paging.
 */
public class MyCouponPresenter extends ListPresenter<MyCouponPresenter.CouponView,CouponInfo> {

    /**
     * Sent with every page query and passed back in showTotal, so the view knows which type the
     * total belongs to.
     */
    public int couponType;//优惠券类型

    public MyCouponPresenter(CouponView view, int couponType) {
        super(view);
        this.couponType = couponType;
    }

    /**
     * Claims through FeedbackContentRequest, keyed by the coupon's share tag. showLoading runs on
     * the calling thread before the request starts.
     */
    public void claimCoupon(final CouponInfo couponInfo){
        mView.showLoading();
            // The request object itself is the result, so onResult checks task.isSuccess instead
            // of handling an error.
            RxHelper.request(new RxHelper.ValueSource<FeedbackContentRequest>() {
                @Override
                public FeedbackContentRequest produce() {
                    return new FeedbackContentRequest()
                            .submitContent(couponInfo.getShareTag());
                }
            }).subscribe(new RxHelper.ResultConsumer<FeedbackContentRequest>() {
                @Override
                public void onResult(FeedbackContentRequest task) {
                    // Drops the result when the view is a Fragment that AppUtils.isAlive reports
                    // as not alive, so no callback reaches a gone screen. A view that is not a
                    // Fragment always gets the callback.
                    if (mView!=null&&mView instanceof Fragment&&!AppUtils.isAlive((Fragment) mView)){
                        return;
                    }

                    if (task.isSuccess()){
                        mView.onClaimSuccess(couponInfo);
                    } else {
                        mView.onClaimFailed();
                    }
                }
            });

    }

    @Override
    public void setupActions(ArrayList<String> actionList) {
        super.setupActions(actionList);
        // These actions are added after the base ones, so handleBroadcast below receives them as
        // well.
        actionList.add("com.brivivia.sdk.SHARE_COUPON_SUCCESS");
        actionList.add("com.brivivia.sdk.LOGIN_SUCCESS");
        actionList.add("com.brivivia.sdk.SHARE_COUPON_TASK_FEEDBACK_SUCCESS");
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        // Share success only notifies the view and does not reload the list.
        if (TextUtils.equals(intent.getAction(),"com.brivivia.sdk.SHARE_COUPON_SUCCESS")) {
            if (mView != null && intent != null) {
                // getStringExtra gives null when the sender left out "couponId", and that null is
                // passed on as is.
                mView.onShareSuccess(intent.getStringExtra("couponId"));
            }
        } else if (TextUtils.equals(intent.getAction(),"com.brivivia.sdk.LOGIN_SUCCESS")
                || TextUtils.equals(intent.getAction(),"com.brivivia.sdk.SHARE_COUPON_TASK_FEEDBACK_SUCCESS")) {
            //登录后  和优惠券反馈信息提交之后 刷新
           refresh();
        }
    }

    /**
     * Transfer inputs written by transferCoupon and read on the worker thread when message 17
     * runs. A second call before then overwrites them.
     */
    public String exchangeCode;
    public String exchangeTarget;

    /**
     * 转赠代金券：code 为代金券 id，target 为接收方账号
     */
    public void transferCoupon(String code, String target) {
        exchangeCode = code;
        exchangeTarget = target;
        // 17 must match the case handled in handleBackgroundMessage.
        sendEmptyBackgroundMessage(17);
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);

        //兑换码转赠
        if (msg.what == 17) {
            // exchangeCode and exchangeTarget are read from the fields when message 17 runs, so
            // they must be set before it is sent.
            CouponUseRequest task = new CouponUseRequest()
                    .useCoupon(exchangeCode, exchangeTarget);
            if (task.isSuccess()) {
                // Success shows a toast and reloads the list so the transfer shows on screen.
                // Failure shows the request's own message.
                showToast("转赠成功");
                refresh();
            } else {
                showToast(task.getMessage());
            }
        }
    }

    @Override
    public PageResult<CouponInfo> fetchPage(int pageIndex, String lastId) {
        PageResult<CouponInfo> listInfo = null;
        CouponListRequest task = new CouponListRequest()
                .query(pageIndex, lastId, getPageSize(), couponType);
        if (task != null && task.isSuccess()) {
            // total is copied into a final local so the Runnable can hand it to the view through
            // runOnUiThread. A failed request returns null and shows no total.
            final int total = task.getListInfo().getTotal();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.showTotal(total,couponType);
                }
            });
            listInfo = task.getListInfo();
        }
        return listInfo;
    }

    /**
     * Adds coupon callbacks to ListView. showTotal is posted to the UI thread, while
     * onClaimSuccess and onClaimFailed are called from RxHelper's result consumer.
     */
    public interface CouponView extends ListView<CouponInfo> {

       void showTotal(int total,int couponType);

       void showLoading();

       void onClaimSuccess(CouponInfo couponInfo);

       void onClaimFailed();

        void onShareSuccess(String couponId);
    }
}
