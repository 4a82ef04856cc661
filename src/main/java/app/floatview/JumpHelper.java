/*
 * Turns jump requests and direct calls into screen launches, all through static methods with no
 * shared state of their own. Most methods take the current foreground activity from ActivityHolder
 * and start a target screen from it; if there is none, nothing happens and no message is shown.
 * Some pass data through Intent extras under string keys, which the target screens must read back
 * with the same keys. handleJump picks an action from the numeric type in a JumpInfo: it opens
 * screens, checks login for some of them, and copies, dials or opens chat on its own. The last
 * three launchers fall back to the application context when no usable activity exists, and then
 * add FLAG_ACTIVITY_NEW_TASK, which Android requires when a non-activity context starts an
 * activity.
 */
package app.floatview;

import app.user.UserSession;
import app.config.SdkContext;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivivia.framework.helper.ActivityHolder;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.entity.DownloadAppTipInfo;
import com.brivivia.sdk.common.entity.JumpInfo;
import com.brivivia.sdk.common.entity.RebateInfo;
import com.brivivia.sdk.common.entity.RebateRecordInfo;
import com.brivivia.sdk.common.entity.RedPointInfo;
import com.brivivia.sdk.ui.activity.ApplyDetailActivity;
import com.brivivia.sdk.ui.activity.ApplyRebateActivity;
import com.brivivia.sdk.ui.activity.ChargeActivity;
import com.brivivia.sdk.ui.activity.ChargeHistoryActivity;
import com.brivivia.sdk.ui.activity.ChooseSubAccountActivity;
import com.brivivia.sdk.ui.activity.CouponActivity;
import com.brivivia.sdk.ui.activity.DownloadAppTipActivity;
import com.brivivia.sdk.ui.activity.FeedbackActivity;
import com.brivivia.sdk.ui.activity.GameWebActivity;
import com.brivivia.sdk.ui.activity.GetRebateTipActivity;
import com.brivivia.sdk.ui.activity.IdentityCollectNewActivity;
import com.brivivia.sdk.ui.activity.IdentityGuideDialogActivity;
import com.brivivia.sdk.ui.activity.MyGiftListActivity;
import com.brivivia.sdk.ui.activity.PersonalCenterActivity;
import com.brivivia.sdk.ui.activity.PersonalMsgActivity;
import com.brivivia.sdk.ui.activity.ReBindPhoneActivity;
import com.brivivia.sdk.ui.activity.RebateHistoryActivity;
import com.brivivia.sdk.ui.activity.RebateListActivity;
import com.brivivia.sdk.ui.activity.ServiceCenterActivity;
import com.brivivia.sdk.ui.activity.ServiceMsgActivity;
import com.brivivia.sdk.ui.activity.ServiceqFaqActivity;
import com.brivivia.sdk.ui.activity.VipActivity;

/**
 * 页面跳转辅助类
 */
public class JumpHelper {
    /**
     * 按协议跳转
     */
    public static void handleJump(JumpInfo info) {
        // A null JumpInfo shows a toast and returns, so callers may pass response data without
        // checking it first.
        if (info == null) {
            ToastUtil.show("无跳转数据");
            return;
        }

        // Type 0 is accepted and does nothing, while any code not listed reaches default and shows
        // the unsupported toast. For example, type 15 with no logged-in user shows the login toast
        // and returns without opening anything.
        switch (info.getType()) {
            case 0:
                break;
            case 1:
                // Hands the URL to AppUtils.openUrl rather than to the in-app GameWebActivity used
                // by type 2.
                AppUtils.openUrl(info.getUrl());
                break;
            case 2:
                //打开内置WebView
                if (!TextUtils.isEmpty(info.getUrl())) {
                    // An empty URL is skipped with no message, so the user sees no reaction.
                    openWebWithTitle(info.getUrl(), info.getTitle());
                }
                break;
            case 3:
                //充值页面
                openCharge();
                break;
            case 4:
                //优惠券页面
                openCoupon();
                break;
            case 15:
                //折扣申请列表页
                if (!UserSession.isLoggedIn()) {
                    ToastUtil.show("请先登录");
                    return;
                }
                openRebateList();
                break;
            case 18:
                //VIP页面
                if (!UserSession.isLoggedIn()) {
                    ToastUtil.show("请先登录");
                    return;
                }
                openVip();
                break;
            case 22:
                //复制
                AppUtils.copyToClipboard(info.getData());
                ToastUtil.show("已复制");
                break;
            case 51:
                //客服中心
                openServiceCenter();
                break;
            case 57:
                //实名认证
                openIdentityCollect();
                break;
            case 60:
                // The same id is passed as both arguments to openQq; an empty id does nothing.
                if (!TextUtils.isEmpty(info.getId())) {
                    AppUtils.openQq(info.getId(), info.getId());
                }
                break;
            case 61:
                //复制微信号
                if (!TextUtils.isEmpty(info.getId())) {
                    AppUtils.copyToClipboard(info.getId());
                    ToastUtil.show("已复制微信号，请进入微信联系客服");
                }
                break;
            case 62:
                // The id is used as the phone number to dial; an empty id is ignored.
                if (!TextUtils.isEmpty(info.getId())) {
                    AppUtils.dialPhone(info.getId());
                }
                break;
            default:
                ToastUtil.show("不支持的跳转类型");
                break;
        }
    }

    /**
     * 打开内置网页
     */
    public static void openWeb(String url) {
        // Passes an empty title, so the web screen gets its title from elsewhere or shows none.
        openWebWithTitle(url, "");
    }

    /**
     * 打开web（应用内打开）
     */
    public static void openWebWithTitle(String url, String title) {
        // Uses whatever activity is in front; with none, the request is dropped without feedback.
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, GameWebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("web_url", url);
            // A null title becomes an empty string, so GameWebActivity always finds a string under
            // the "title" key.
            bundle.putString("title", title == null ? "" : title);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开个人中心
     */
    public static void openPersonalCenter(Activity fromActivity, RedPointInfo msgRedDotInfo) {
        // Starts from the caller's activity instead of ActivityHolder, and passes the red-point
        // info under KEY_DATA for the personal center to read.
        if (fromActivity != null) {
            Intent intent = new Intent(fromActivity, PersonalCenterActivity.class);
            intent.putExtra("KEY_DATA", msgRedDotInfo);
            fromActivity.startActivity(intent);
        }

    }

    /**
     * 打开我的礼包
     */
    public static void openMyGiftList() {
        // Starts the gift list with no extras; the screen loads its own data.
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, MyGiftListActivity.class);
            activity.startActivity(intent);
        }
    }
    /**
     * 打开折扣申请
     */
    public static void openRebateList() {
        // Delegates to the overload, which does the null check for a missing current activity.
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        openRebateList(activity);
    }

    /**
     * 打开折扣申请
     */
    public static void openRebateList(Activity fromActivity) {
        // A null activity is ignored, so both overloads are no-ops when no screen is available.
        if (fromActivity != null) {
            Intent intent = new Intent(fromActivity, RebateListActivity.class);
            fromActivity.startActivity(intent);
        }
    }

    /**
     * 打开折扣历史
     */
    public static void openRebateHistory() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, RebateHistoryActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开客服中心
     */
    public static void openServiceCenter() {
        // Delegates so that handleJump type 51 and direct callers share one launch path.
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        openServiceCenter(activity);
    }

    /**
     * 打开客服中心
     */
    public static void openServiceCenter(Activity fromActivity) {
        if (fromActivity != null) {
            Intent intent = new Intent(fromActivity, ServiceCenterActivity.class);
            fromActivity.startActivity(intent);
        }
    }

    /**
     * 打开申请折扣
     */
    public static void openApplyRebate(RebateInfo rebateInfo, int optType) {
        // The data check runs before the activity lookup, so null input always shows a toast even
        // when no activity is present.
        if (rebateInfo == null) {
            ToastUtil.show("数据为空");
            return;
        }
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ApplyRebateActivity.class);
            intent.putExtra("KEY_DATA", rebateInfo);
            // optType travels unchanged under KEY_OPT_TYPE; its meaning is decided by
            // ApplyRebateActivity.
            intent.putExtra("KEY_OPT_TYPE", optType);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开申请详情
     */
    public static void openApplyDetail(RebateRecordInfo recordInfo) {
        // Null record shows the same toast as openApplyRebate and opens nothing.
        if (recordInfo == null) {
            ToastUtil.show("数据为空");
            return;
        }
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ApplyDetailActivity.class);
            // The record goes under KEY_DATA, the same key used by the other data-carrying
            // launchers here.
            intent.putExtra("KEY_DATA", recordInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开充值
     */
    public static void openCharge() {
        // Reached from handleJump type 3 as well as direct callers; no login check is made on
        // either path.
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ChargeActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开充值历史
     */
    public static void openChargeHistory() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ChargeHistoryActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开我的优惠券
     */
    public static void openCoupon() {
        // Reached from handleJump type 4; like the other no-data launchers it does nothing without
        // a current activity.
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, CouponActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开VIP中心
     */
    public static void openVip() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, VipActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开个人消息
     */
    public static void openPersonalMsg() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, PersonalMsgActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开客服消息
     */
    public static void openServiceMsg() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ServiceMsgActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开常见问题
     */
    public static void openServiceFaq() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ServiceqFaqActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开我要反馈
     */
    public static void openFeedback() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, FeedbackActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开子账号选择
     */
    public static void openChooseSubAccount() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ChooseSubAccountActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开换绑手机
     */
    public static void openRebindPhone() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ReBindPhoneActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开实名认证
     */
    public static void openIdentityCollect() {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            // Reached from handleJump type 57; it opens the collection screen, not the guide
            // dialog below.
            Intent intent = new Intent(activity, IdentityCollectNewActivity.class);
            activity.startActivity(intent);
        }
    }
    /**
     * 启动下载app提示页面
     *
     * @param downloadAppTipInfo 下载信息
     */
    public static void openDownloadAppTip(DownloadAppTipInfo downloadAppTipInfo) {
        // Falls back to the application context so the tip can still appear when no activity is in
        // front.
        Context context = ActivityHolder.getInstance().getCurrentActivity();
        if (context == null) {
            context = SdkContext.getAppContext();
        }

        Intent intent = new Intent(context, DownloadAppTipActivity.class);
        intent.putExtra("INTENT_KEY_DATA_INFO", downloadAppTipInfo);

        // An application context has no task of its own, so the new-task flag is needed to avoid a
        // launch exception; an activity context does not need it.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Unlike the methods above, this launch always happens, because one of the two contexts is
        // used.
        context.startActivity(intent);
    }
    /**
     * Shows the rebate tip screen with no extras, using the same activity-or-application-context
     * fallback and new-task flag as openDownloadAppTip.
     */
    public static void openGetRebateTip() {
        Context context = ActivityHolder.getInstance().getCurrentActivity();
        if (context == null) {
            context = SdkContext.getAppContext();
        }

        Intent intent = new Intent(context, GetRebateTipActivity.class);
        // Flag added only for the application-context fallback, for the same reason as in
        // openDownloadAppTip.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Shows the identity guide dialog with the given image path, starting from the current
     * activity or, when that fails the liveness check, from the application context.
     */
    public static void openIdentityGuideDialog(String imageFilePath) {
        Context context = ActivityHolder.getInstance().getCurrentActivity();
        // Unlike the two launchers above, the fallback here depends on AppUtils.isAlive rather
        // than a plain null check.
        if (!AppUtils.isAlive(context)) {
            context = SdkContext.getAppContext();
        }

        Intent intent = new Intent(context, IdentityGuideDialogActivity.class);
        // The path goes under its own key, which IdentityGuideDialogActivity must read to show the
        // image.
        intent.putExtra("INTENT_KEY_IMAGE_IMAGE_PATH", imageFilePath);

        // The new-task flag is set only when the application context is in use.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

}
