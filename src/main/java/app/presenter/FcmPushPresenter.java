/*
 * Runs a polling loop for anti-addiction configuration and a one-off download of the real-name
 * guide image, through one shared instance. scheduleNextCheck arms background message 512 after
 * one minute. The 512 handler queries FcmConfigRequest for the current user and passes the
 * FcmConfig to UI message 256; if the request fails, it retries after five minutes. The 256
 * handler may open OnlineControlActivity, and it re-arms 512 at the server's interval while
 * fcmScheduled stays true. scheduleImageLoad arms message 513, which downloads the guide image and
 * hands the file path to UI message 257, which opens the identity guide dialog.
 */
package app.presenter;

import app.api.request.FcmConfigRequest;
import app.config.ConfigStore;
import app.config.SdkContext;
import app.data.FcmConfig;
import app.floatview.JumpHelper;
import app.user.UserSession;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.StoragePaths;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.brivivia.framework.base.BaseWorkerPresenter;
import com.brivivia.sdk.ui.activity.IdentityCollectActivity;
import com.brivivia.sdk.ui.activity.OfflineForceActivity;
import com.brivivia.sdk.ui.activity.OnlineControlActivity;

/**
 * 防沉迷相关业务P
 */
public class FcmPushPresenter extends BaseWorkerPresenter {

    /**
     * getInstance creates this lazily with the application context.
     */
    public static FcmPushPresenter instance;
    /**
     * True while a 512 check is pending or running. scheduleNextCheck uses it to avoid starting a
     * second polling chain, and the 256 handler clears it when the chain ends.
     */
    public boolean fcmScheduled;

    public FcmPushPresenter(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static FcmPushPresenter getInstance() {
        if (instance == null) {
            instance = new FcmPushPresenter(SdkContext.getAppContext());
        }
        return instance;
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        switch (msg.what) {
            case 256: {
                // A missing or non-FcmConfig payload ends the chain and clears the flag, so a
                // later scheduleNextCheck can start polling again.
                if (msg.obj == null || !(msg.obj instanceof FcmConfig)) {
                    fcmScheduled = false;
                    return;
                }
                FcmConfig fcmInfo = (FcmConfig) msg.obj;
                // 收到防沉迷消息
                if (fcmInfo.getFcmType() > 0
                        && !OnlineControlActivity.isShowing
                        && !OfflineForceActivity.isShowing
                        && !IdentityCollectActivity.isShowing) {
                    // The control screen opens only for a positive fcm type, and only when none of
                    // the three blocking screens is already showing, so repeated polls do not
                    // stack activities. FLAG_ACTIVITY_NEW_TASK is needed because the start comes
                    // from the application context rather than from an activity.
                    Context context = SdkContext.getAppContext();
                    Intent intent = new Intent(context, OnlineControlActivity.class);
                    intent.putExtra("key_fcminfo", fcmInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                // 继续注册下一次
                if (fcmInfo.getFcmState() == 1 && fcmInfo.getFcmInterval() > 0) {
                    // The interval is in seconds. For example, state 1 with interval 30 re-arms
                    // 512 after 30 * 1000 = 30000 ms. Any other state, or a non-positive interval,
                    // stops polling.
                    fcmScheduled = true;
                    sendEmptyBackgroundMessageDelayed(512, fcmInfo.getFcmInterval() * 1000);
                } else {
                    fcmScheduled = false;
                }
            }
            break;
            case 257: {
                // An empty or missing file path shows no dialog. The cast relies on the 513
                // download callback putting a String path in obj.
                if (msg.obj == null || TextUtils.isEmpty((String) msg.obj)) {
                    return;
                }
                JumpHelper.openIdentityGuideDialog((String) msg.obj);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case 512: {
                // 检测防沉迷数据
                String username = UserSession.getUserName();
                // The user name is read at check time, so each poll queries whoever is logged in
                // at that moment.
                FcmConfigRequest task = new FcmConfigRequest().queryFcmConfig(username);
                if (task != null && task.isSuccess()) {
                    FcmConfig fcmInfo = task.getFcmInfo();
                    // The UI side decides whether to show a screen and whether to poll again.
                    Message message = obtainUiMessage();
                    message.what = 256;
                    message.obj = fcmInfo;
                    message.sendToTarget();
                } else {
                    // A null or failed request retries after 5 * 60 * 1000 = 300000 ms and leaves
                    // fcmScheduled true, so the loop keeps running.
                    sendEmptyBackgroundMessageDelayed(512, 5 * 60 * 1000L);
                }
            }
            break;
            case 513: {
                // Nothing is downloaded without a real-name guide image url.
                if (TextUtils.isEmpty(ConfigStore.getInstance().getRealNameAuthGuide())) {
                    return;
                }
                ImageLoader asyncImageLoader = new ImageLoader();
                String imageUrl = ConfigStore.getInstance().getRealNameAuthGuide();
                // The cached file name is derived from the image URL, so the same URL maps to the
                // same path under imageCacheDir.
                String savePath = StoragePaths.imageCacheDir + AppUtils.getFileName(imageUrl);
                asyncImageLoader.downloadFile(imageUrl, savePath, new ImageLoader.DownloadCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        // 通知主线程
                        Message message = new Message();
                        message.what = 257;
                        message.obj = filePath;
                        sendUiMessage(message);
                    }

                    @Override
                    public void onFailure(String e) {
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    /**
     * 启动防沉迷检测
     */
    public synchronized void scheduleNextCheck() {
        // The early return keeps a single polling chain. The first call sends the first check
        // after 60 * 1000 = 60000 ms.
        if (fcmScheduled) {
            return;
        }
        fcmScheduled = true;
        sendEmptyBackgroundMessageDelayed(512, 60 * 1000L);
    }

    /**
     * 启动图片下载
     */
    public synchronized void scheduleImageLoad() {
        // Without a logged-in user there is no identity state to check, so nothing is scheduled.
        if (!UserSession.isLoggedIn()) {
            return;
        }
        // Skipped when the user is already identity-registered (flag 1) or when the configured
        // real-name-after-login value is 0.
        if (UserSession.getCurrentUser().getIsIdentityReg() == 1
                || ConfigStore.getInstance().getRealNameAuthLoginAfter() == 0) {
            return;
        }
        // Message 513 is sent after 1000 ms.
        sendEmptyBackgroundMessageDelayed(513, 1 * 1000L);
    }

}
