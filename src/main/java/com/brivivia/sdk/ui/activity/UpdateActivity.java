/*
 * Shows an update prompt for a push message of type 3 as a centered, dialog-sized activity, then
 * downloads the update APK through the system DownloadManager and installs it. onCreate checks the
 * PushInfo extra, sizes the window and fills the views, then hands off to restoreDownloadState and
 * bindButtons. The update button goes through installOrDownload, which either installs a complete
 * file or goes through confirmAndDownload to startDownload. Progress is polled by a
 * once-per-second Timer that re-queries the task in updateProgress and posts view changes to the
 * UI thread. The download task id and the last shown message id are kept in AccountManager, so a
 * running task is found again when the page reopens.
 */
package com.brivivia.sdk.ui.activity;

import app.config.SdkContext;
import app.payment.dialog.HtmlMessageDialog;
import app.util.AccountManager;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.ResIds;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivia.framework.base.BaseMvpActivity;
import com.brivivia.framework.base.BasePresenter;
import com.brivivia.framework.helper.ActivityHolder;
import com.brivivia.framework.utils.FileUtil;
import com.brivivia.framework.utils.NetWorkUtil;
import com.brivivia.framework.utils.PackageUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.entity.PushInfo;

import java.io.File;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 更新版本提示
 */
public class UpdateActivity extends BaseMvpActivity {
    private final String TAG = UpdateActivity.class.getSimpleName();
    private PushInfo pushInfo;
    private TextView titleText;
    private Button updateButton;
    private Button cancelButton;
    private TextView contentText;
    private LinearLayout buttonLayout;
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private View divider;
    private Context context;
    /**
     * Set only when restoreDownloadState passes its guard, together with downloadQuery,
     * apkFileName and localFilePath; later methods rely on that guard having passed.
     */
    private DownloadManager downloadManager; // 下载管理器
    private DownloadManager.Query downloadQuery; // 下载状态查询
    private WindowManager.LayoutParams layoutParams; // 窗口参数
    /**
     * Zero means no task is being polled; installApk resets it to zero.
     */
    private long downloadId; // 当前应用的更新下载任务Id
    private String localFilePath; // 已下载的更新apk文件的路径
    private String apkFileName; // Apk文件名
    /**
     * Volatile because it is read and replaced both on the UI thread and on the timer's own
     * thread, where updateProgress also runs.
     */
    private volatile Timer timer; // 定时器，定时更新进度条
    private TimerTask timerTask;
    /**
     * Total bytes reported by DownloadManager, or 0 when unknown; installOrDownload treats a local
     * file at least this long as complete.
     */
    private long totalSize = 0;

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.activity_update;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    // 是否固定屏幕方向
    public boolean isOrientationLocked() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must still run before finish, because Android throws if an activity's
        // onCreate returns without calling it.
        if (!SdkContext.isInitialized()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // 设置当前屏幕方向
        if (isOrientationLocked()) {
            if (SdkContext.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // Window features must be requested before any content is set, so this stays ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        // 设置Activity的默认背景为透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            // 设置Activity窗口外点击不被关闭
            this.setFinishOnTouchOutside(false);
        }
        // 设置窗口参数
        Window dialogWindow = getWindow();
        layoutParams = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Portrait screens get 80% of the width and landscape screens 50%; for example 1080x1920
        // gives 864 px and 1920x1080 gives 960 px.
        if (screenWidth < screenHeight) {
            layoutParams.width = (int) (screenWidth * 0.8);
        } else {
            layoutParams.width = (int) (screenWidth * 0.5);
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);

        // 获取推送消息实体
        if (getIntent() != null) {
            // Reads the extra under the key "pushinfo"; if it is missing, pushInfo stays null and
            // the next check closes the page.
            pushInfo = getIntent().getParcelableExtra("pushinfo");
        }
        // 推送消息类型错误，则关闭页面
        if (pushInfo == null || pushInfo.getMsgType() != 3) {
            this.finish();
            return;
        }
        final int msgId = pushInfo.getMsgId();

        // 不是静默更新信息，则是弹框信息，判断是否已经展示过
        if (pushInfo.getShowType() != 2) {
            int lastShowId = AccountManager.getInstance().getLastUpdateMsgId();
            // 如果已经显示过，则关闭页面
            if (lastShowId == msgId) {
                this.finish();
                return;
            }
        }
        // 初始化Views
        titleText = findViewById(ResIds.IdRes.tv_title);
        updateButton = findViewById(ResIds.IdRes.btn_update);
        cancelButton = findViewById(ResIds.IdRes.btn_cancel);
        buttonLayout = findViewById(ResIds.IdRes.layout_buttons);
        divider = findViewById(ResIds.IdRes.view_divider);
        contentText = findViewById(ResIds.IdRes.tv_content);
        // 支持内容中的链接点击
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        progressLayout = findViewById(ResIds.IdRes.layout_progress);
        progressBar = findViewById(ResIds.IdRes.progress_bar);
        progressText = findViewById(ResIds.IdRes.tv_progress);
        progressBar.setMax(100);

        // 设置标题、内容
        titleText.setText(pushInfo.getTitle());
        contentText.setText(Html.fromHtml(pushInfo.getContent()));

        // 设置按钮区域(默认设置)
        buttonLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        // 恢复更新下载任务的UI状态
        restoreDownloadState(pushInfo);

        // 更新按钮事件
        bindButtons(pushInfo);
    }

    /**
     * 绑定更新按钮事件
     */
    private void bindButtons(PushInfo pushInfo) {
        // msgType is passed on to ignoreVersion, which stores only msgId.
        final int msgType = pushInfo.getMsgType();
        final int msgId = pushInfo.getMsgId();
        final int isforce = pushInfo.getIsForce();
        // 恢复当前应用的更新下载UI状态
        restoreDownloadState(this.pushInfo);
        // 更新按钮
        if (TextUtils.isEmpty(this.pushInfo.getDownloadUrl())) {
            updateButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            cancelButton.setBackgroundResource(ResIds.DrawableRes.bg_single_button);
        } else {
            updateButton.setText("立即更新");
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installOrDownload(UpdateActivity.this.pushInfo);
                }
            });
        }

        // 是否强制更新
        if (isforce == 1) {// 不能取消
            this.setFinishOnTouchOutside(false);
            cancelButton.setText("退出游戏");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ignoreVersion(msgType, msgId); // 把本次通知设置为已显示
                    UpdateActivity.this.finish(); // 关闭[版本更新]页面
                    // 关闭所有页面
                    AppUtils.finishAllActivities();
                    // 结束当前进程，主动杀掉进程，退出游戏
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else {// 可以取消
            cancelButton.setText("下次再说");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ignoreVersion(msgType, msgId); // 把本次通知设置为已显示
                    UpdateActivity.this.finish(); // 关闭[版本更新]页面
                }
            });
        }
    }

    // 设置更新版本信息已经显示
    private void ignoreVersion(int msgType, int msgId) {
        // Only the message id is stored; onCreate compares it on the next launch to decide whether
        // to show the prompt.
        AccountManager.getInstance().setLastUpdateMsgId(msgId);
    }

    // 按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是强制更新，则忽略返回键事件
        if (keyCode == KeyEvent.KEYCODE_BACK && pushInfo.getIsForce() == 1) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels polling; updateProgress checks isDestroyed, so no new timer is created
        // afterwards.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 恢复当前应用的下载任务进度UI
     */
    private void restoreDownloadState(PushInfo pushInfo) {
        // Reset first so a size left from an earlier query cannot make installOrDownload treat an
        // old file as complete.
        totalSize = 0;
        if (pushInfo == null || TextUtils.isEmpty(pushInfo.getDownloadUrl()) || pushInfo.getFileSize() == 0 || pushInfo.getVersionCode() == 0
                || TextUtils.isEmpty(pushInfo.getAppName())) {
            return;
        }
        // 获得下载服务对象
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // 获取下载状态查询对象
        downloadQuery = new DownloadManager.Query();
        // 本地更新apk文件路径
        apkFileName = pushInfo.getAppName() + "_V" + pushInfo.getVersionCode() + "_" + pushInfo.getFileHash() + ".apk";
        localFilePath = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).getPath() + File.separator + apkFileName;
        // 恢复更新按钮状态
        long id = AccountManager.getInstance().getUpdateDownloadId();
        // The id saved by startDownload; zero or less means no task was ever started.
        if (id > 0) {
            //通过ID查询是否有下载任务，如果有下载任务，就更新UI
            Cursor cursor = downloadManager.query(downloadQuery.setFilterById(id));
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String localuri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // The local URI is URL-encoded, so it is decoded before the substring match; a
                // null URI becomes empty and fails the check, as does a task for another version's
                // file.
                String path = URLDecoder.decode((null == localuri) ? "" : localuri);
                if (!TextUtils.isEmpty(path) && path.contains(localFilePath)) {
                    // 当前应用创建的下载任务正在准备或进行中，显示更新进度
                    if (DownloadManager.STATUS_PENDING == status || DownloadManager.STATUS_RUNNING == status) {
                        // The saved task is adopted for polling; the cursor is closed first
                        // because updateProgress opens its own.
                        downloadId = id;
                        // 设置按钮区域
                        buttonLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        //关闭游标
                        if (cursor != null) {
                            cursor.close();
                        }
                        // 更新进度ui
                        updateProgress();
                        return;
                    } else if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        // A finished task records its size so installOrDownload can install the
                        // existing file instead of downloading again; failed or paused tasks leave
                        // totalSize at 0.
                        totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    }
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * 判断下载文件是否存在，并决定是下载还是安装
     */
    private void installOrDownload(PushInfo pushInfo) {
        if (pushInfo == null || TextUtils.isEmpty(pushInfo.getDownloadUrl()) || pushInfo.getFileSize() == 0 || pushInfo.getVersionCode() == 0
                || TextUtils.isEmpty(pushInfo.getAppName())) {
            if (pushInfo.getIsForce() == 1) {
                ToastUtil.show("数据有误，请退出游戏，稍候再启动");
            }
            return;
        }
        // 获取更新下载Apk文件
        File localFile = new File(localFilePath);
        // For example, with totalSize 5,000,000 a file of 5,000,000 bytes is installed, while one
        // of 3,000,000 bytes or a missing file starts a new download.
        if (totalSize <= 0 || !localFile.exists() || localFile.length() < totalSize) {
            confirmAndDownload(pushInfo);// 下载
        } else {
            installApk(); // 安装
        }
    }

    /**
     * 确认下载并开始下载任务
     */
    private void confirmAndDownload(final PushInfo pushInfo) {
        // "unknown" means no connection and "wifi" downloads at once; any other type is treated as
        // mobile data and asks first.
        String networkType = NetWorkUtil.getNetworkType();
        if ("unknown".equalsIgnoreCase(networkType)) {
            ToastUtil.show("无法连接网络，请检查您的网络设置");
        } else if ("wifi".equalsIgnoreCase(networkType)) {
            startDownload(pushInfo, true);
        } else {
            // The dialog opens on the activity held by ActivityHolder and shows the package size
            // from formatSize; its primary button gets no listener here, and "继续下载" starts a
            // download that may use mobile data.
            HtmlMessageDialog dialog = new HtmlMessageDialog(ActivityHolder.getInstance().getCurrentActivity(), String.format("检测到你当前网络是移动网络，是否继续下载（当前安装包大小%s）？", formatSize(pushInfo.getFileSize())));
            dialog.setTitleText("提示");
            dialog.setPrimaryText("取消");
            dialog.setSecondaryButton("继续下载", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload(pushInfo, false);
                }
            });
            dialog.show();
        }
    }

    /**
     * 开始下载任务
     */
    private void startDownload(PushInfo pushInfo, boolean wifiOnly) {
        // 如果Apk存在，则删除
        FileUtil.deleteFile(localFilePath);

        // 执行下载任务,构建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pushInfo.getDownloadUrl()));
        // Same name as apkFileName, so the file lands at localFilePath, where restoreDownloadState
        // and installOrDownload look for it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
        // With wifiOnly the task waits for Wi-Fi; otherwise both mobile and Wi-Fi networks are
        // allowed.
        request.setAllowedNetworkTypes(wifiOnly ? DownloadManager.Request.NETWORK_WIFI : DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.allowScanningByMediaScanner();
        request.setTitle(apkFileName);
        // 设置下载通知在下载中及下载完成后均可见
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");

        // 加入下载队列
        downloadId = downloadManager.enqueue(request);
        // 保存下载任务ID
        AccountManager.getInstance().setUpdateDownloadId(downloadId);
        // 更新进度
        updateProgress();

    }

    /**
     * 更新下载进度
     */
    private void updateProgress() {
        // 重新设置定时器（页面销毁后不再设置）
        if (timer == null && !isDestroyed()) {
            // Created once per polling run; the task calls this method every second after a
            // one-second delay, on the timer thread, which is why view changes go through
            // runOnUiThread.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateProgress();
                }
            };
            timer.schedule(timerTask, 1000, 1000);
        }
        // 查询状态
        Cursor cursor = downloadManager.query(downloadQuery.setFilterById(downloadId));
        // The cursor holds the single row for downloadId.
        if (cursor != null && cursor.moveToFirst()) {
            // 获取下载项的下载字节数
            long bytesDownload = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // 获取下载项的总字节数
            long bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // 获取下载项的下载状态
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // 计算下载进度
            final int progress = (bytesTotal == 0) ? 0 : (int) ((bytesDownload * 100) / bytesTotal);
            // Integer percent, for example 2,500,000 of 10,000,000 bytes gives 250,000,000 /
            // 10,000,000 = 25; DownloadManager reports -1 while the total is unknown, so totalSize
            // stays 0 then. When progress reaches 100, installApk is called and stops the timer.
            totalSize = bytesTotal > 0 ? bytesTotal : 0;
            // 设置按钮区域
            if (buttonLayout != null && !isFinishing()) {
                // 更新进度
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pending and running show the progress bar; any other status, including
                        // failed, brings the buttons back so the user can retry.
                        if (DownloadManager.STATUS_PENDING == status || DownloadManager.STATUS_RUNNING == status) {
                            progressLayout.setVisibility(View.VISIBLE);
                            buttonLayout.setVisibility(View.GONE);

                            progressText.setText(formatSize(bytesDownload) + "/" + formatSize(bytesTotal));
                            // formatSize returns null for a negative size, so a total of -1 would
                            // print as, for example, "1.5MB/null"; such text is cleared instead.
                            if (progressText.getText().toString().contains("null")) {
                                progressText.setText("");
                            }
                            progressBar.setProgress(progress);
                        } else {
                            progressLayout.setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // 更新完成，开始安装
            if (progress >= 100) {
                // 安装
                installApk();
            }
        }
        // Closed on every poll, including when no row is found.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 安装apk文件
     */
    private void installApk() {
        // Hands the file at localFilePath to PackageUtil, then stops polling and clears
        // downloadId.
        PackageUtil.installNormal(getApplicationContext(), localFilePath);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        downloadId = 0;
        timerTask = null;
        // Buttons come back so a later tap on update finds the complete file and installs it again
        // instead of downloading.
        if (buttonLayout != null && !isFinishing()) {
            //更新UI完成
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 转换长整型数字，得到相应单位（B,KB,MB,GB）
     */
    private String formatSize(long size) {
        // Thresholds are strict, so exactly 1024 bytes prints as "1024B"; negative sizes return
        // null.
        String strSize = null;
        if (size < 0) {
            return strSize;
        } else if (size > 1024 * 1024 * 1024) {
            float fSize = (float) size / 1024 / 1024 / 1024;
            String strTemp = String.valueOf(fSize);
            int iPosit = strTemp.indexOf(".");
            // Cuts the string after two decimals without rounding; for example 1,234,567 bytes
            // gives 1.1773... and becomes "1.17MB", while 1,572,864 bytes gives "1.5MB".
            if (strTemp.length() - iPosit > 2) {
                strTemp = strTemp.substring(0, iPosit + 3);
            }
            strSize = strTemp + "GB";
            return strSize;
        } else if (size > 1024 * 1024) {
            float fSize = (float) size / 1024 / 1024;
            String strTemp = String.valueOf(fSize);
            int iPosit = strTemp.indexOf(".");
            if (strTemp.length() - iPosit > 2) {
                strTemp = strTemp.substring(0, iPosit + 3);
            }
            strSize = strTemp + "MB";
            return strSize;
        } else if (size > 1024) {
            float fSize = (float) size / 1024;
            String strTemp = String.valueOf(fSize);
            int iPosit = strTemp.indexOf(".");
            if (strTemp.length() - iPosit > 2) {
                strTemp = strTemp.substring(0, iPosit + 3);
            }
            strSize = strTemp + "KB";
            return strSize;
        } else {
            strSize = String.valueOf(size) + "B";
            return strSize;
        }
    }

}
