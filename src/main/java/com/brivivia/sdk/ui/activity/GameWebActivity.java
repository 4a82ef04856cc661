/*
 * Hosts an H5 game page in a WebView and bridges it to native features. The start URL and optional
 * title come from the launching intent, and loadUrl adds common request parameters only when the
 * host is a platform host. Page scripts reach the activity through the JavaWebExternal bridge,
 * which calls back on a non-UI thread. Bridge methods that touch views either use runOnUiThread or
 * post to MessageHandler, which runs on the main thread and drops messages once the activity is
 * destroyed. The two WebView clients keep the title, the progress bar and link routing up to date.
 */
package com.brivivia.sdk.ui.activity;

import app.floatview.JumpHelper;
import app.ui.common.ApiRequest;
import app.user.UserSession;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.ResIds;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivivia.framework.base.BasePresenter;
import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.utils.NetWorkUtil;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.entity.JumpInfo;
import com.brivivia.sdk.common.user.UserInfo;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5游戏， 浏览器
 */
public class GameWebActivity extends BaseTitleActivity {

    private static final String TAG = "GameWebActivity";

    /**
     * Message codes handled by MessageHandler; FINISH_PAGE is sent 400 ms after a page finishes,
     * and SHOW_NAV carries the visibility flag in arg1.
     */
    private static final int HANDLER_WHAT_FINISH_PAGE = 0;
    private static final int HANDLER_WHAT_SHOW_PROGRESS = 1;
    private static final int HANDLER_WHAT_HIDE_PROGRESS = 2;
    private static final int HANDLER_WHAT_LOAD_URL = 3;
    private static final int HANDLER_WHAT_SHOW_NAV = 4;

    /** 加载的Url */
    public String mUrl = "";
    /** 打开页面的域名，站内链接在本页面打开 */
    public String mHost;

    /** 标题 */
    public String mPageTitle = "";
    /**
     * 是否导航栏隐藏
     */
    public boolean mIsNavHide;
    /**
     * 是否页面加载失败
     */
    public boolean mPageError;
    public ProgressBar mProgressBar;
    public WebView mWebView;
    public Handler mMsgHandler;
    /**
     * 是否已销毁
     */
    public boolean mIsDestroyed;

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.activity_game_web;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initViews, because initViews loads mUrl.
        readExtras();
        setTitleText("加载中");
        initViews();
    }

    /**
     * Description：读取保存的数据
     */
    public final void readExtras() {
        // With no extras, mUrl stays "" and mHost stays null, so loadUrl returns without loading
        // anything.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mUrl = bundle.getString("web_url");
            mHost = mUrl == null ? null : Uri.parse(mUrl).getHost();
            if (bundle.containsKey("title")) {
                mPageTitle = bundle.getString("title");
            }
            LogUtil.d(TAG, "mUrl is " + mUrl);
        }
    }

    /**
     * Description：填充自定义视图
     */
    public final void initViews() {
        setBackEnabled(false);

        mProgressBar = findViewById(ResIds.IdRes.progress_bar);
        mWebView = findViewById(ResIds.IdRes.web_view);

        setupWebView();

        // The handler must exist before loadUrl, which sends SHOW_PROGRESS through it, and before
        // any client callback fires.
        mMsgHandler = new MessageHandler(this);

        loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        // 如果有上一页，返回上一页
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Created on the main thread in onCreate, so every message it handles runs on the UI thread;
     * the weak reference keeps pending messages from holding the activity alive.
     */
    public static class MessageHandler extends Handler {

        public WeakReference<GameWebActivity> activityRef;

        public MessageHandler(GameWebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            GameWebActivity activity = activityRef.get();
            // onDestroy nulls mWebView, so without this check a late LOAD_URL or FINISH_PAGE
            // message would act on a destroyed page.
            if (activity == null || activity.mIsDestroyed) {
                return;
            }

            switch (msg.what) {
                case HANDLER_WHAT_FINISH_PAGE:
                    activity.finishPageLoad();
                    break;
                case HANDLER_WHAT_HIDE_PROGRESS:
                    activity.hideProgress();
                    break;
                case HANDLER_WHAT_LOAD_URL:
                    activity.mWebView.loadUrl((String)msg.obj);
                    break;
                case HANDLER_WHAT_SHOW_NAV:
                    int isNav = msg.arg1;
                    // arg1 of 0 hides both the progress bar and the inherited toolbar; any other
                    // value shows only the toolbar and leaves the progress bar as it was.
                    if(isNav == 0){
                        activity.mProgressBar.setVisibility(View.GONE);
                        activity.toolbar.setVisibility(View.GONE);
                    } else {
                        activity.toolbar.setVisibility(View.VISIBLE);
                    }
                    break;
                case HANDLER_WHAT_SHOW_PROGRESS:
                    activity.showProgress();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Must be set before the WebView is torn down so queued messages see it and bail out.
        mIsDestroyed = true;

        // 彻底销毁webview
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.stopLoading();
            mWebView.destroy();
            // Nulling the field is what the null checks in loadUrl, finishPageLoad and
            // goBackInWebView rely on.
            mWebView = null;
        }
    }

    /**
     * Description：加载网页
     */
    public final void loadUrl(String strUrl) {
        // Empty URLs and calls after destruction are ignored.
        if (TextUtils.isEmpty(strUrl) || mWebView == null) {
            return;
        }

        mUrl = strUrl;

        String reqUrl = mUrl;
        if (isPlatformHost(Uri.parse(strUrl))) {
            reqUrl = mUrl + ApiRequest.buildQueryString(!mUrl.contains("?"), ApiRequest.buildCommonParams());
        }

        mMsgHandler.sendEmptyMessage(HANDLER_WHAT_SHOW_PROGRESS);
        mWebView.loadUrl(reqUrl);
    }

    /** 是否平台域名（按解析出的域名匹配） */
    public static boolean isPlatformHost(Uri uri) {
        // A URL with no host becomes "", which matches none of the three checks, so the result is
        // false.
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        // The suffix check includes the dot, so any subdomain matches but a host that only ends in
        // the same letters does not. The host:port check uses getPort(), which is -1 when the URL
        // has no explicit port, so such URLs never pass that branch.
        return host.equals("gamehost.example") || host.endsWith(".gamehost.example")
                || (host + ":" + uri.getPort()).equals("192.168.0.253:7701");
    }

    public void showProgress() {

        // The progress bar is kept gone while the page has hidden the navigation bar.
        if (!mIsNavHide) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public final void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    public final void finishPageLoad() {
        mProgressBar.setVisibility(View.GONE);
        if (mWebView != null) {
            // Before KitKat, setupWebView turns image loading off, so images are only fetched once
            // the page has finished.
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }
    }

    /** 配置WebView **/
    public final void setupWebView() {

        // 注册JS接口
        mWebView.addJavascriptInterface(new JavaWebExternal(), "BTGO");

        // 设置WebViewChrmeClient监听
        mWebView.setWebChromeClient(new GameWebChromeClient());
        // 设置WebViewClient监听
        mWebView.setWebViewClient(new GameWebViewClient());
        // 取消水平滚动
        mWebView.setHorizontalScrollBarEnabled(false);

        // webview debug设置：仅可调试的应用开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging is switched on only when the app's debuggable flag is set.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //在安卓5.0上允许第三方cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        WebSettings webSettings = mWebView.getSettings();
        // 设置支持的属性
        webSettings.setJavaScriptEnabled(true);

        // 设置字体编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 调整加载页面到适合屏幕大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);

        //设置UA
        String oldUa = webSettings.getUserAgentString();
        // 标准UA后面加上|BTGO/1/versionCode/cid
        String newUa = oldUa + "|BTGO/1/" + DeviceInfo.getVersionCode() + "/"
                + DeviceInfo.getChannelId();
        // The result is the stock UA followed by "|BTGO/1/", the version code, "/" and the channel
        // id; version code 100 with channel 1000 gives "...|BTGO/1/100/1000".
        webSettings.setUserAgentString(newUa);

        // 设置WebView缓存路径，加快页面加载时间，提高体验
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        // When enabling succeeds, this replaces the getCacheDir path set just above with a private
        // "cache" directory; on failure the error is only logged and setup goes on.
        try {
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(getDir("cache", MODE_PRIVATE).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置是否启用数据库
        try {
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(getDir("database", MODE_PRIVATE).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 自动加载图片
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // 启用dom storage
        webSettings.setDomStorageEnabled(true);

        // 如果没有网络读缓存
        if (NetWorkUtil.isNetworkAvailable()) {
            // 从缓存中读取,同时会缓存到硬盘上
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 模式是从硬盘上读取(如果有的话)
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                webSettings.setSafeBrowsingEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.d(TAG, "mode:" + mWebView.getSettings().getCacheMode());

    }

    /**
     * 设备信息给JS端
     * deviceInfo:{"platform":1,"mid":"1234DFSAFDSAFD21","imei":"123456","mac":"aa-bb-cc-dd-ee","model":"IPhone
     * 6Plus","osvc":6.1.4,"osvn":"unknown","dm":"414*845","vc":100,"vn":"1.0.0","chl":1000}
     */
    public String buildDeviceInfo() {
        // Returns "" if building the JSON throws, so the page gets an empty string rather than
        // partial data.
        String str = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", 1);
            // id
            jsonObject.put("mid", AppUtils.getDeviceId());
            // 手机串号
            jsonObject.put("imei", DeviceInfo.getImei());
            // mac地址
            jsonObject.put("mac", AppUtils.getMacAddress());
            // 手机型号
            jsonObject.put("model", DeviceInfo.getDeviceModel());
            // 手机系统
            jsonObject.put("osvc", DeviceInfo.getSdkVersion());
            // 系统版本
            jsonObject.put("osvn", DeviceInfo.getOsVersion());
            // 设备分辨率
            jsonObject.put("dm", DeviceInfo.getScreenSizeString());
            jsonObject.put("vc", DeviceInfo.getVersionCode());
            jsonObject.put("vn", DeviceInfo.getVersionName());
            jsonObject.put("chl", DeviceInfo.getChannelId());
            str = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 获取网络类型
     *
     * @return 通用==0，wifi==1，2g==2，3g==3，4g==4
     */
    public int getNetworkType() {

        int type = 0;

        // Matching is case-sensitive: "wifi" in lower case, the generations in upper case. Any
        // other string, such as "5G", stays 0.
        String strType = NetWorkUtil.getNetworkType();
        if (TextUtils.isEmpty(strType)) {
            return type;
        }
        if ("wifi".equals(strType)) {
            type = 1;
        } else if ("2G".equals(strType)) {
            type = 2;
        } else if ("3G".equals(strType)) {
            type = 3;
        } else if ("4G".equals(strType)) {
            type = 4;
        }

        return type;
    }

    public void launchApp(String packageName) {
        AppUtils.launchApp(this, packageName);
    }

    public void openInBrowser(String url) {
        AppUtils.openUrl(url);
    }

    /**
     * WebView后退
     */
    public void goBackInWebView() {
        // JS接口在后台线程调用，WebView须在UI线程操作
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-checked on the UI thread because the activity may have been destroyed between
                // the bridge call and this runnable.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
    }

    /**
     * 关闭当前Activity
     */
    public void closeActivity() {
        // Needed because inside JavaWebExternal an unqualified finish() would call that class's
        // own finish method rather than the activity's.
        finish();
    }

    public void openWebPage(String url) {
        JumpHelper.openWeb(url);
    }

    public void copyToClipboard(String string) {
        AppUtils.copyToClipboard(string);
    }

    /**
     * 监听标题变化
     */
    public class GameWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            LogUtil.d(TAG, "Title:" + title);

            // The document title only fills an empty mPageTitle. With extras title "Game" and
            // document title "Foo", the bar shows "Game"; either way, the "加载中" placeholder is
            // replaced.
            if (!TextUtils.isEmpty(title)) {
                if (TextUtils.isEmpty(mPageTitle)) {
                    mPageTitle = title;
                }
            }
            setTitleText(mPageTitle);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);

            LogUtil.d(TAG, "newProgress:" + newProgress);

            // WebView reports progress from 0 to 100.
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the requested space; a 5 MB request raises the quota to 10 MB.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }
    }

    /**
     * 监听Url跳转
     */
    public class GameWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, "shouldOverrideUrlLoading url is " + url);
            boolean handled = false;
            // Only http(s) links are taken over here; "https" already starts with "http". Other
            // schemes return false, so the WebView handles them itself.
            if (!TextUtils.isEmpty(url)
                    && (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https"))) {
                // 站外链接交给系统浏览器，不在带JS接口的页面中打开
                Uri uri = Uri.parse(url);
                // Platform links and links to the start host go through loadUrl, which adds
                // parameters for platform hosts and shows progress; everything else leaves the
                // app.
                if (isPlatformHost(uri) || (uri.getHost() != null && uri.getHost().equalsIgnoreCase(mHost))) {
                    loadUrl(url);
                } else {
                    openInBrowser(url);
                }
                // Returning true stops the WebView from also loading the URL it was given.
                handled = true;
            }
            return handled;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Read in onPageFinished to hide the progress bar at once instead of running the
            // delayed finish.
            mPageError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.d(TAG, "Loaded Url is " + view.getUrl());
            if (mPageError || TextUtils.isEmpty(url)) {
                mMsgHandler.sendEmptyMessage(HANDLER_WHAT_HIDE_PROGRESS);
            } else {
                // The 400 ms delay keeps the bar up briefly before finishPageLoad also turns on
                // image loading.
                mMsgHandler.sendEmptyMessageDelayed(HANDLER_WHAT_FINISH_PAGE, 400);
            }
        }
    }

    /**
     * JS调用java
     */
    public class JavaWebExternal {

        @JavascriptInterface
        public void setTitle(String title) {
            LogUtil.d(TAG, "setTitle");
            setTitleFromJs(title);
        }

        @JavascriptInterface
        public String getCommonParam() {
            LogUtil.d(TAG, "getCommonParam");
            return getCommonParams();
        }

        @JavascriptInterface
        public void showToast(String message) {
            LogUtil.d(TAG, "showToast");
            displayToast(message);
        }

        @JavascriptInterface
        public String getDeviceInfo() {
            LogUtil.d(TAG, "getDeviceInfo");
            return buildDeviceInfo();
        }

        @JavascriptInterface
        public int getNetType() {
            LogUtil.d(TAG, "getNetType");
            return getNetworkType();
        }

        @JavascriptInterface
        public String getUserInfo() {
            LogUtil.d(TAG, "getUserInfo");
            return getUserInfoJson();
        }

        @JavascriptInterface
        public void openUrl(String url) {
            LogUtil.d(TAG, "openUrl");
            openWebPage(url);
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            LogUtil.d(TAG, "openBrowser");
            openInBrowser(url);

        }

        @JavascriptInterface
        public void copyText(final String str) {
            LogUtil.d(TAG, "copyText");
            copyToClipboard(str);
        }

        @JavascriptInterface
        public void callPhone(final String phone) {
            LogUtil.d(TAG, "callPhone");
            dialPhone(phone);
        }

        @JavascriptInterface
        public void setScreenMode(final int type) {
            LogUtil.d(TAG, "setScreenMode");
            applyScreenMode(type);
        }

        @JavascriptInterface
        public void showTitle(int isShow) {
            LogUtil.d(TAG, "setIsNav");
            // 0 hides the title bar and any other value shows it.
            setNavVisible(isShow);
        }

        @JavascriptInterface
        public void jumpToNativePage(final String json) {
            LogUtil.d(TAG, "jumpToNativePage：" + json);
            openNativePage(json);
        }

        @JavascriptInterface
        public void goBack() {
            LogUtil.d(TAG, "goBack");
            goBackInWebView();
        }

        @JavascriptInterface
        public void finish() {
            LogUtil.d(TAG, "finish");
            // Delegates so that the activity, not this bridge object, is finished.
            closeActivity();
        }

        @JavascriptInterface
        public void openApp(String packageName) {
            LogUtil.d(TAG, "openApp");
            launchApp(packageName);
        }

    }
    
    /**
     * Description：获取公共参数
     *
     * @return 公共参数
     */
    public String getCommonParams() {
        String str = "";
        try {
            // Returns "" if the parameter map cannot be turned into JSON.
            JSONObject params = new JSONObject(ApiRequest.buildCommonParams());
            str = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 获取当前登录用户信息
     */
    public String getUserInfoJson() {
        String str = "";
        // Returns "" when no user is logged in, when there is no current user, or when
        // serialization fails.
        if (!UserSession.isLoggedIn()) {
            return str;
        }
        try {
            UserInfo userInfo = UserSession.getCurrentUser();
            if (userInfo != null) {
                str = new Gson().toJson(userInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public void displayToast(final String str) {
        showToast(str);
    }

    public void dialPhone(final String phone) {
        AppUtils.dialPhone(phone);
    }

    public void applyScreenMode(final int type) {
        // 0 is portrait, 1 is sensor landscape and 2 follows the sensor; any other value falls
        // back to portrait.
        int screenMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        switch (type) {
            case 0:
                screenMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 1:
                screenMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case 2:
                screenMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
        }
        setRequestedOrientation(screenMode);
    }

    public void setNavVisible(int isShow) {
        // The flag is set at once on the calling thread so showProgress sees it, while the view
        // change is posted to the main-thread handler.
        mIsNavHide = isShow == 0;
        Message msg = new Message();
        msg.what = HANDLER_WHAT_SHOW_NAV;
        msg.arg1 = isShow;
        mMsgHandler.sendMessage(msg);
    }

    public void openNativePage(final String json) {
        try {
            // Bad JSON or a failed jump is only logged; the page gets no error back.
            JumpInfo jumpInfo = JumpInfo.fromJson(json);
            JumpHelper.handleJump(jumpInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleFromJs(final String title) {
        // JS接口在后台线程调用，控件须在UI线程更新
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the script sets a non-empty title, later document titles no longer replace
                // it.
                mPageTitle = title;
                setTitleText(mPageTitle);
            }
        });
    }
}
