/*
 * Static helpers the SDK screens use for shared config and system access. The cmd 802 reply is
 * parsed into ConfigStore, pushes and role reports go through requests off the main thread, and
 * the login, pay and message screens are opened with the extras they carry. Links, QQ, dialing and
 * app launches all go through start, which adds NEW_TASK for a non-Activity context and returns
 * false when no app handles the intent, so callers can show a toast. The remaining helpers cover
 * device ids, the clipboard, the status bar and the keyboard, and keep no state.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.api.request.PushListRequest;
import app.api.request.RoleReportRequest;
import app.api.request.GlobalConfigRequest;
import app.config.ConfigStore;
import app.config.SdkContext;
import app.floatview.RxHelper;
import app.ui.common.ApiRequester;
import app.user.UserSession;
import app.util.ResIds.DrawableRes;

import com.brivivia.framework.helper.ActivityHolder;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.FileUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.api.RoleInfo;
import com.brivivia.sdk.common.entity.AltIntroInfo;
import com.brivivia.sdk.common.entity.BtgoAppInfo;
import com.brivivia.sdk.common.entity.ChlConfInfo;
import com.brivivia.sdk.common.entity.ControlInfo;
import com.brivivia.sdk.common.entity.GivingScoreInfo;
import com.brivivia.sdk.common.entity.OtherScatteredConfigInfo;
import com.brivivia.sdk.common.entity.PushInfo;
import com.brivivia.sdk.common.entity.ServiceInfo;
import com.brivivia.sdk.common.entity.ShareInfo;
import com.brivivia.sdk.common.entity.UserWelfareConfigInfo;
import com.brivivia.sdk.common.user.UserInfo;
import com.brivivia.sdk.ui.activity.BindPhoneDialogActivity;
import com.brivivia.sdk.ui.activity.IdentityCollectActivity;
import com.brivivia.sdk.ui.activity.LoginActivity;
import com.brivivia.sdk.ui.activity.MessageActivity;
import com.brivivia.sdk.ui.activity.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK helper hub: config loading, screen openers, system intents and device ids.
 */
public class AppUtils {

    // Wrapper keys of the cmd 802 (global config) data object; each holds one entity's JSON.
    public static final String KEY_SERVICE = "service_conf";
    public static final String KEY_CONTROL = "control_conf";
    public static final String KEY_ALT_INTRO = "alt_intro";
    public static final String KEY_CHL_CONF = "chl_conf";
    public static final String KEY_BTGO_APP = "btgo_app";
    public static final String KEY_OTHER_CONF = "other_conf";
    public static final String KEY_WELFARE = "welfare_conf";
    public static final String KEY_GIVING_SCORE = "giving_score";

    // package of the game box app
    public static final String BOX_PACKAGE = "com.brivivia.android";

    /**
     * A new thread is started on every call, and nothing here waits for it or reports back.
     */
    public static void loadConfigInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new GlobalConfigRequest().refresh();
            }
        }).start();
    }

    /**
     * Stores the 802 reply in ConfigStore. A section missing from the reply is cleared.
     */
    public static void applyGlobalConfig(ApiRequester request, String data) {
        try {
            // Only this outer parse can throw JSONException here, since optString never throws for
            // an absent key; a malformed reply therefore changes nothing in the store.
            JSONObject json = new JSONObject(data);
            ConfigStore store = ConfigStore.getInstance();
            store.setServiceInfo(ServiceInfo.parse(json.optString(KEY_SERVICE)));
            store.setControlInfo(ControlInfo.fromJson(json.optString(KEY_CONTROL)));
            store.setAltIntroInfo(AltIntroInfo.fromJson(json.optString(KEY_ALT_INTRO)));
            store.setChlConfInfo(ChlConfInfo.fromJson(json.optString(KEY_CHL_CONF)));
            store.setBtgoAppInfo(BtgoAppInfo.fromJson(json.optString(KEY_BTGO_APP)));
            store.setScatteredConfigInfo(OtherScatteredConfigInfo.fromJson(json.optString(KEY_OTHER_CONF)));
            UserWelfareConfigInfo welfare = UserWelfareConfigInfo.parse(json.optString(KEY_WELFARE));
            // Welfare counts as given only with state 1. Any other state or an unparsable section
            // clears it, and clearWelfareConfig can then receive null. The coupon flag follows the
            // same decision, while the giving score is applied only when present and left as it
            // was otherwise.
            boolean giving = welfare != null && welfare.state == 1;
            if (giving) {
                store.applyWelfareConfig(welfare);
            } else {
                store.clearWelfareConfig(welfare);
            }
            store.setShowWelfareCoupon(giving);
            GivingScoreInfo givingScore = GivingScoreInfo.fromJson(json.optString(KEY_GIVING_SCORE));
            if (givingScore != null) {
                store.applyGivingScore(givingScore);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the pending push messages (cmd 1001); MessageActivity shows each one and skips those
     * already acknowledged.
     */
    public static void showPendingPushes() {
        RxHelper.request(new RxHelper.ValueSource<PushListRequest>() {
            @Override
            public PushListRequest produce() {
                return new PushListRequest().fetchPushList();
            }
        }).subscribe(new RxHelper.ResultConsumer<PushListRequest>() {
            @Override
            public void onResult(PushListRequest task) {
                List<PushInfo> pushInfos = task.getPushInfos();
                // A failed request or a null list shows nothing.
                if (!task.isSuccess() || pushInfos == null) {
                    return;
                }
                Context context = SdkContext.getAppContext();
                for (PushInfo pushInfo : pushInfos) {
                    // One MessageActivity is started per push from the application context, so
                    // start adds FLAG_ACTIVITY_NEW_TASK to each.
                    start(context, new Intent(context, MessageActivity.class).putExtra("pushinfo", pushInfo));
                }
            }
        });
    }

    public static void login(Activity activity) {
        openLoginActivity(activity, false);
    }

    public static void autoLogin(Activity activity) {
        openLoginActivity(activity, true);
    }

    public static void openLoginActivity(Context context, boolean autoLoading) {
        // Set before the activity is launched, so the flag is already true while the launch is
        // pending.
        LoginActivity.loginShowing = true;
        Intent intent = new Intent(context, LoginActivity.class);
        // login passes false and autoLogin passes true under this key.
        intent.putExtra("intent_key_isauto_loading", autoLoading);
        start(context, intent);
    }

    /**
     * Before paying: bind phone (bindphonestate_pay) and real name (realnameauth_pay) when the
     * config asks for them and the user lacks them; those screens go on to the pay screen.
     */
    public static void openPayScreen(Activity activity) {
        ConfigStore config = ConfigStore.getInstance();
        UserInfo user = UserSession.getCurrentUser();
        // The order of checks matters: a missing bound phone is handled before real name, and the
        // pay screen opens only when neither applies. The current user must not be null here.
        if (config.getBindPhoneStatePay() > 0 && TextUtils.isEmpty(user.getBindPhoneNum())) {
            activity.startActivity(new Intent(activity, BindPhoneDialogActivity.class));
        } else if (config.getRealNameAuthPay() > 0 && user.getIsIdentityReg() != 1) {
            activity.startActivity(new Intent(activity, IdentityCollectActivity.class).putExtra("key_real_name_type", 2));
        } else {
            openPayActivity(activity, SdkContext.getPayInfo());
        }
    }

    public static void openPayActivity(Activity activity, PayInfo payInfo) {
        activity.startActivity(new Intent(activity, PayActivity.class).putExtra("payinfo", payInfo));
    }

    /**
     * A null role is ignored. Otherwise the report runs on its own thread with the session's user
     * id and name, and its result is not checked.
     */
    public static void reportRoleInfo(final RoleInfo roleInfo) {
        if (roleInfo == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RoleReportRequest().submitRoleReport(UserSession.getUserId(), UserSession.getUserName(),
                        roleInfo.getRoleId(), roleInfo.getRoleName(), roleInfo.getServerId(),
                        roleInfo.getServerName(), roleInfo.getRoleLevel());
            }
        }).start();
    }

    /**
     * Throws IllegalStateException with msg whenever the calling thread's looper is not the main
     * one, including threads that have no looper.
     */
    public static void checkMainThread(String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(msg);
        }
    }

    public static void finishAllActivities() {
        // Iterates over a copy, so the loop is unaffected if finish changes the holder's list.
        for (Activity activity : new ArrayList<Activity>(ActivityHolder.getInstance().activities)) {
            activity.finish();
        }
    }

    public static void bringActivityToFront(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, activity.getClass());
            // REORDER_TO_FRONT brings an existing instance of that class forward instead of
            // creating another, and NEW_TASK lets the call work from any task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    /**
     * False for null, a finishing/destroyed Activity, or a Fragment that is not added to a living
     * Activity.
     */
    public static boolean isAlive(Object object) {
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            return fragment.isAdded() && !fragment.isDetached() && isAlive(fragment.getActivity());
        }
        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
            return !activity.isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
        }
        return object != null;
    }

    // The speed control is offered when the host ships SpeedDialog's layout.
    public static boolean isSpeedEnabled(Activity activity) {
        return DeviceInfo.getResId("ppx_view_sc_controle", "layout", activity) != 0;
    }

    // A new session starts at normal speed.
    public static void initSpeedAccelerator(Activity activity) {
        setSpeedLevel(activity, 1);
    }

    public static void setSpeedLevel(Context context, int level) {
        // Writes straight into AccountManager's preferences file without its null-context check,
        // so context must not be null.
        context.getSharedPreferences(AccountManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("speed_level", level).commit();
    }

    public static void showWelfare(String couponId, int type) {
        // Type 2 shows the voucher-claimed toast; every other type shows the generic welfare one.
        ToastUtil.show(type == 2 ? "代金券领取成功" : "福利领取成功");
    }

    /**
     * Shares the coupon through the system share sheet. Only once a target is picked does the
     * sheet report it to ShareReceiver, which claims the coupon (MyCouponPresenter listens for
     * SHARE_COUPON_SUCCESS); backing out of the sheet claims nothing.
     */
    public static void shareCoupon(ShareInfo shareInfo, String couponId) {
        if (shareInfo == null) {
            ToastUtil.show("数据有误");
            return;
        }
        Context context = SdkContext.getAppContext();
        // The shared text is the content and the url joined by one space.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle())
                .putExtra(Intent.EXTRA_TEXT, shareInfo.getContent() + " " + shareInfo.getUrl());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every share and
        // replaces its extras, so the broadcast carries the couponId of the latest share.
        PendingIntent chosen = PendingIntent.getBroadcast(context, 0, new Intent(context, ShareReceiver.class)
                .putExtra("couponId", couponId), PendingIntent.FLAG_UPDATE_CURRENT);
        start(context, Intent.createChooser(send, "分享", chosen.getIntentSender()));
    }

    /** The share sheet's report that a target was picked: the coupon was shared. */
    public static class ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwarded through BroadcastUtil with the same couponId, so listeners receive the
            // coupon id but not the chosen target.
            BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.SHARE_COUPON_SUCCESS")
                    .putExtra("couponId", intent.getStringExtra("couponId")));
        }
    }

    public static boolean isAppPackage() {
        // True when the SDK runs inside the game box app itself, judged by the host's package
        // name.
        return BOX_PACKAGE.equals(SdkContext.getAppContext().getPackageName());
    }

    public static boolean isPackageInstalled(String packageName) {
        return DeviceInfo.isPackageInstalled(packageName);
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A null launch intent means the package is absent or has no launcher entry; that case and
        // a failed start show the same toast.
        if (intent == null || !start(context, intent)) {
            ToastUtil.show("未安装该应用");
        }
    }

    public static void openUrl(String url) {
        // A null or empty url shows the toast without any attempt; otherwise it fails only when no
        // app handles the link.
        if (TextUtils.isEmpty(url) || !view(url)) {
            ToastUtil.show("无法打开链接");
        }
    }

    /**
     * Opens a QQ chat: the given chat url when it is one, otherwise a chat with the QQ number.
     */
    public static void openQq(String qq, String chatUrl) {
        // Any chatUrl that contains a scheme separator is used as it is; otherwise the chat uri is
        // built from qq, e.g. 12345 gives a mqqwpa chat uri ending in uin=12345.
        String url = chatUrl != null && chatUrl.contains("://") ? chatUrl : "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        if (!view(url)) {
            ToastUtil.show("请先安装QQ");
        }
    }

    public static void joinQqGroup(String key, String group) {
        // key is appended to an already percent-encoded group address. When no app handles it, the
        // group number is copied so the user can paste it.
        if (!view("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key)) {
            copyToClipboard(group);
            ToastUtil.show("未安装QQ，已复制QQ群号");
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) SdkContext.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever is on the clipboard; the clip has no label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void dialPhone(String phone) {
        // ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
        // is involved.
        if (!start(SdkContext.getAppContext(), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)))) {
            ToastUtil.show("无法拨打电话");
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(SdkContext.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from the system is turned into an empty string, so callers can concatenate the
        // result without a check.
        return id == null ? "" : id;
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceSn();
    }

    public static String getMacAddress() {
        // Any failure, such as a missing Wi-Fi service or connection info, returns an empty
        // string, and so does a null address.
        try {
            WifiManager wifi = (WifiManager) SdkContext.getAppContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getFileName(String url) {
        return FileUtil.getFileName(url);
    }

    // 138****1234
    public static String maskPhone(String phone) {
        // Only strings of at least 11 characters are masked, keeping the first 3 and last 4, e.g.
        // 13812341234 becomes 138****1234; null and shorter strings come back unchanged.
        return phone == null || phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    // VIP grade badge: level 0 (none) to 3; higher levels use the top badge.
    public static int getGradeRes(int vipLevel) {
        int[] grades = {DrawableRes.ic_vip_grade_0, DrawableRes.ic_vip_grade_1, DrawableRes.ic_vip_grade_2,
                DrawableRes.ic_vip_grade_3};
        // The level is clamped into 0..3, so -1 shows grade 0 and 7 shows grade 3.
        return grades[Math.max(0, Math.min(vipLevel, grades.length - 1))];
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system dimen is looked up by name, and the method returns 0 when it is not found.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Full screen here means the layout extends under a transparent status bar.
     */
    public static void setFullScreen(boolean fullScreen, Activity activity) {
        // Below Lollipop nothing changes, since setStatusBarColor needs API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        if (fullScreen) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Turning full screen off resets only the visibility flags; the window flag and status
            // bar color set earlier stay as they are.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the system may decline, and the view generally needs focus
        // for it to take effect.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private static boolean view(String url) {
        return start(SdkContext.getAppContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static boolean start(Context context, Intent intent) {
        // A non-Activity context has no task to start into, so NEW_TASK is required; an Activity
        // keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
