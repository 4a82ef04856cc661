/*
 * Runs a draggable floating ball and a three-item pop-up menu as two separate application windows
 * over the host activity. The constructor builds both windows' layout params, inflates and
 * measures the views, wires the touch and click handlers, and registers a receiver for show, hide
 * and rebate broadcasts; no window is added until show(). show() adds the ball for a logged-in
 * user and starts a RedPointPresenter, whose results arrive in showRedPoints and light dots on the
 * menu items and the ball. alignMenu toggles the menu window and lines it up vertically with the
 * ball. The handlers share ballParams, yPosition, menuExpanded, ballAttached and hideCounter. Each
 * press bumps hideCounter, so an AutoHideTask posted earlier tucks the ball to an edge only if no
 * press has come since it was posted.
 */
package app.floatview;

import app.presenter.RedPointPresenter;
import app.util.AccountManager;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.ImageLoader;
import app.util.ResIds;
import app.config.CallbackNotifier;
import app.config.ConfigStore;
import app.crash.StatReporter;
import app.user.UserSession;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brivivia.framework.base.BaseBroadcastReceiver;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.sdk.common.entity.ChlConfInfo;
import com.brivivia.sdk.common.entity.OtherScatteredConfigInfo;
import com.brivivia.sdk.common.entity.RedPointInfo;
import com.brivivia.sdk.ui.widget.RedPointImageView;

import java.util.List;

/**
 * 功能描述：浮球及菜单管理类
 */
public class FloatBallManager implements RedPointPresenter.RedPointView {
    //是否可见
    private static boolean ballVisible;//标记可见状态
    /**
     * Filled once by registerReceiver during construction. Index 0 is the width and index 1 is the
     * height, as used by the x and y clamps. It is set before any touch can arrive.
     */
    public int[] screenSize;
    //悬浮按钮和菜单按钮相关
    private static Activity currentActivity;
    /**
     * The menu window's content. It is in the window manager only while menuExpanded is true.
     */
    private View menuView;
    private RedPointImageView ballView;
    private RedPointImageView firstMenuItem;
    private RedPointImageView secondMenuItem;
    private RedPointImageView thirdMenuItem;
    //窗口管理器，悬浮球窗口参数，菜单窗口参数
    private WindowManager windowManager;
    /**
     * Mutated in place by the touch handler, alignMenu and AutoHideTask. It is also handed out by
     * getBallParams, so outside changes apply on the next layout update.
     */
    private WindowManager.LayoutParams ballParams;
    private WindowManager.LayoutParams menuParams;
    /**
     * Pointer travel in pixels beyond which a press counts as a drag. It is about 10 dp, so
     * density 3 gives 30 px.
     */
    private int touchSlop;
    //相关数据记录
    private int hideCounter;  //隐藏标记-用于延迟隐藏悬浮球（实现自动折叠/收缩效果）
    /**
     * Written only by updateLayout, so it holds the last y pushed to the window manager. It is not
     * updated when show() sets ballParams.y directly.
     */
    private int yPosition; //悬浮球的y坐标
    /**
     * True exactly while menuView is added to the window. It is flipped only by showMenu and
     * hideMenu.
     */
    private boolean menuExpanded = false; //标记菜单是否展开
    private ImageLoader imageLoader;
    /**
     * The module-1 entry from the latest showRedPoints call, passed to the personal-center screen.
     * It stays null until such an entry arrives.
     */
    private RedPointInfo redPointInfo;
    //标记浮窗按钮是否已添加到窗口
    private boolean ballAttached;

    /**
     * Order matters here. initLayoutParams obtains windowManager and touchSlop, initViews measures
     * the views, and registerReceiver fills screenSize, which every position calculation reads.
     * This also overwrites the static currentActivity that all instances share.
     */
    public FloatBallManager(Activity activity) {
        currentActivity = activity;
        //初始化布局参数
        initLayoutParams();
        //创建悬浮按钮和菜单按钮
        initViews();
        //注册事件监听相关实现
        registerReceiver();
    }

    /**
     * 初始化窗口参数
     */
    private void initLayoutParams() {
        //获取窗口管理器
        windowManager = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
        //按钮参数
        ballParams = new WindowManager.LayoutParams();
        // An ordinary application-level window belonging to the host activity, not a system
        // overlay.
        ballParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        ballParams.format = PixelFormat.RGBA_8888;//格式
        // NOT_FOCUSABLE leaves key input with the activity. NOT_TOUCH_MODAL passes touches outside
        // this window to the windows behind it. LAYOUT_NO_LIMITS allows the negative or oversized
        // x that half-hides the ball. WATCH_OUTSIDE_TOUCH reports outside presses as
        // ACTION_OUTSIDE.
        ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // With top-left gravity, x and y are plain offsets from the screen's top-left corner, so x
        // = 0 puts the ball flush with the left edge.
        ballParams.gravity = Gravity.LEFT | Gravity.TOP;//居于左上角
        ballParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        ballParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //菜单参数
        menuParams = new WindowManager.LayoutParams();
        menuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        menuParams.format = PixelFormat.RGBA_8888;
        menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        menuParams.gravity = Gravity.LEFT | Gravity.TOP;//居于左上角
        // A fixed width in raw pixels, not dp.
        menuParams.width = 500;
        menuParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //获取屏幕显示宽高等信息
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        touchSlop = (int) (10 * metrics.density);
    }

    /**
     * 初始化视图，创建悬浮球、悬浮球菜单
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        imageLoader = new ImageLoader();
        //获取LayoutInflater用于创建视图
        LayoutInflater inflater = LayoutInflater.from(currentActivity);
        //创建悬浮球视图（使用floatBallLayout布局）
        ballView = (RedPointImageView) inflater.inflate(ResIds.LayoutRes.floatBallLayout,
                null);
        // Offset for the ball's red dot. The menu items below use a smaller 10 dp offset.
        ballView.setRedPointOffset(DeviceInfo.dpToPx(20.0F));
        //获取图标地址
        ChlConfInfo chlConfInfo = ConfigStore.getInstance().getChlConfInfo();
        // A configured remote icon is loaded at 116×116 with defaultIcon as the placeholder and
        // the error image; otherwise the local defaultIcon is shown. The same choice is repeated
        // on ACTION_DOWN and in AutoHideTask to restore the icon.
        if (chlConfInfo != null && !TextUtils.isEmpty(chlConfInfo.getFloatIcon())) {
            String imgUrl = chlConfInfo.getFloatIcon();
            imageLoader.displaySized(ballView, ResIds.DrawableRes.defaultIcon,
                    ResIds.DrawableRes.defaultIcon, imgUrl, 116, 116);
        } else {
            ballView.setImageResource(ResIds.DrawableRes.defaultIcon);
        }
        //创建菜单视图（使用menuLayout布局，包含三个菜单项）
        menuView = inflater.inflate(ResIds.LayoutRes.floatMenuLayout, null);
        firstMenuItem = menuView.findViewById(ResIds.IdRes.firstMenuItemId);
        secondMenuItem = menuView.findViewById(ResIds.IdRes.secondMenuItemId);
        thirdMenuItem = menuView.findViewById(ResIds.IdRes.thirdMenuItemId);
        //设置红点位置
        firstMenuItem.setRedPointOffset(DeviceInfo.dpToPx(10.0F));
        secondMenuItem.setRedPointOffset(DeviceInfo.dpToPx(10.0F));
        thirdMenuItem.setRedPointOffset(DeviceInfo.dpToPx(10.0F));
        //红点处理，点击跳转后的处理
        firstMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果存在红点，点击之后取消红点显示
                if (firstMenuItem.isShowRedPoint()) {
                    firstMenuItem.setShowRedPoint(false);
                }
                //跳转
                boolean isOpenInSdk = true;
                OtherScatteredConfigInfo mOtherScatteredConfigInfo = ConfigStore.getInstance().getScatteredConfigInfo();
                if (null != mOtherScatteredConfigInfo
                        && (!TextUtils.isEmpty(mOtherScatteredConfigInfo.getAppPackageName()))
                        && (!TextUtils.isEmpty(mOtherScatteredConfigInfo.getFloatViewRebateTips()))
                        && (!TextUtils.isEmpty(mOtherScatteredConfigInfo.getFloatViewRebateDownloadTips()))) {
                    isOpenInSdk = mOtherScatteredConfigInfo.getIsRebateInSdk() == 1;
                }
                if (isOpenInSdk) {
                    JumpHelper.openRebateList(currentActivity);
                } else {
                    JumpHelper.openGetRebateTip();
                }
                // Items are clickable only while the menu is attached, so this collapses the menu
                // and clears the ball's dot.
                alignMenu();
                // Each menu item reports its own code; opening the menu reports another.
                StatReporter.report(12);
            }
        });
        //次红点处理
        secondMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (secondMenuItem.isShowRedPoint()) {
                    secondMenuItem.setShowRedPoint(false);
                }
                // redPointInfo may still be null if no module-1 entry has arrived.
                JumpHelper.openPersonalCenter(currentActivity, redPointInfo);
                alignMenu();
                StatReporter.report(13);
            }
        });
        //客服中心
        thirdMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thirdMenuItem.isShowRedPoint()) {
                    thirdMenuItem.setShowRedPoint(false);
                    // Stores the shown version, so showRedPoints will not light this dot again
                    // until the server sends a different version.
                    AccountManager.getInstance().setServiceCenterRedPointVersion(thirdMenuItem.getRedPointVersion());
                }
                JumpHelper.openServiceCenter(currentActivity);
                alignMenu();
                StatReporter.report(14);
            }
        });
        //测量悬浮球和菜单的尺寸（供后续布局使用）
        menuView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ballView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //菜单监听事件
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (menuExpanded) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect menuRect = new Rect();
                    menuView.getGlobalVisibleRect(menuRect);

                    Rect ballRect = new Rect();
                    ballRect.left = menuRect.left;
                    ballRect.right = menuRect.left + ballView.getWidth();
                    // Half the menu height, used as the vertical centre of the ball area. For
                    // example, a 300 px menu and a square 100 px ball give an area from 100 to
                    // 200.
                    int top = (menuRect.bottom - menuRect.top) / 2;
                    ballRect.top = top - (ballView.getHeight()) / 2;
                    ballRect.bottom = top + (ballView.getWidth()) / 2;
                    //判断是否按在了菜单以外，或按在了悬浮球区域
                    boolean isMenu = menuRect.contains(x, y);
                    boolean isBall = ballRect.contains(x, y);
                    if (!isMenu || isBall) {
                        alignMenu();
                        return true;
                    } else {
                        return false;
                    }

                }
                return false;
            }
        });
        //悬浮按钮监听事件
        ballView.setOnTouchListener(new View.OnTouchListener() {
            // These fields live in the single listener instance, so they carry state from
            // ACTION_DOWN through the MOVE and UP events of one gesture.
            protected int downRawX, downRawY;//按下时的位置x,y
            private boolean isTouchMoved = false;
            protected int ballX;//移动时的位置

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean consumed = false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Bumping the counter makes every AutoHideTask already posted do nothing
                        // when it runs.
                        hideCounter++;
                        isTouchMoved = false;
                        //获取按下时的坐标
                        downRawX = (int) motionEvent.getRawX();
                        downRawY = (int) motionEvent.getRawY();
                        //判断悬浮球的位置，决定靠左侧还是右侧完整显示
                        if (ballParams.x <= screenSize[0] / 2) {
                            ballParams.x = 0;
                        } else {
                            ballParams.x = screenSize[0] - ballView.getMeasuredWidth();
                        }
                        // Goes through updateLayout, so yPosition follows too.
                        updateLayout(ballView, ballParams);
                        //恢复图标
                        ChlConfInfo chlConfInfo = ConfigStore.getInstance().getChlConfInfo();
                        if (chlConfInfo != null && !TextUtils.isEmpty(chlConfInfo.getFloatIcon())) {
                            String imgUrl = chlConfInfo.getFloatIcon();
                            imageLoader.displaySized(ballView, ResIds.DrawableRes.defaultIcon,
                                    ResIds.DrawableRes.defaultIcon, imgUrl, 116, 116);
                        } else {
                            ballView.setImageResource(ResIds.DrawableRes.defaultIcon);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only travel beyond touchSlop on either axis counts as a drag. Smaller
                        // jitter leaves isTouchMoved false, so the release still acts as a tap.
                        if (Math.abs(motionEvent.getRawX() - downRawX) > touchSlop
                                || Math.abs(motionEvent.getRawY() - downRawY) > touchSlop) {
                            //此处根据差值设置是否为移动事件
                            isTouchMoved = true;
                            //如果菜单展开，移动时收起菜单
                            if (menuExpanded) {
                                alignMenu();
                            }
                            //更新悬浮球位置
                            int x = (int) motionEvent.getRawX() - ballView.getMeasuredWidth() / 2;
                            int y = (int) motionEvent.getRawY() - ballView.getMeasuredHeight() / 2;
                            //边界检查
                            x = x < 0 ? 0 : x;
                            if (x > screenSize[0] - ballView.getMeasuredWidth()) {
                                x = screenSize[0] - ballView.getMeasuredWidth();
                            }
                            int statusBarHeight = AppUtils.getStatusBarHeight(currentActivity);
                            y = y < statusBarHeight ? statusBarHeight : y;
                            if (y > screenSize[1] - ballView.getMeasuredHeight()) {
                                y = screenSize[1] - ballView.getMeasuredHeight();
                            }
                            // Remembered so ACTION_UP can choose the edge from the last dragged
                            // position.
                            ballX = x;
                            ballParams.x = x;
                            ballParams.y = y;
                            updateLayout(ballView, ballParams);
                        } else {
                            isTouchMoved = false;
                        }
                        // Only a MOVE that is a drag is consumed; DOWN, UP and small moves return
                        // false.
                        consumed = isTouchMoved;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap toggles the menu. A drag snaps the ball to whichever half ballX
                        // ended in.
                        if (!isTouchMoved) { //如果没有移动，展示或隐藏菜单
                            alignMenu();
                        } else { //如果移动了，靠边显示
                            isTouchMoved = false;
                            if (ballX <= screenSize[0] / 2) {
                                ballParams.x = 0;
                                updateLayout(ballView, ballParams);
                            } else {
                                ballParams.x = screenSize[0] - ballView.getMeasuredWidth();
                                updateLayout(ballView, ballParams);
                            }
                        }
                        //延迟收缩悬浮球
                        CallbackNotifier.postToMainDelayed(new AutoHideTask(
                                hideCounter), 3000L);
                        break;
                    default:
                        break;
                }
                //为true表示消费了这个事件，不再继续传递；为false时，表示不消耗此事件，事件需要继续传递
                return consumed;
            }
        });
    }

    /**
     * 更新布局位置，调用 WindowManager.updateViewLayout 更新视图位置，并记录 y 坐标
     */
    private void updateLayout(View view, WindowManager.LayoutParams layoutParams) {
        // The view must already be attached to the window manager. yPosition is refreshed here,
        // which alignMenu relies on.
        windowManager.updateViewLayout(view, layoutParams);
        yPosition = layoutParams.y;
    }

    /**
     * 获取屏幕尺寸并注册广播接收器（用于响应显示/隐藏悬浮球及返利红点的广播）
     */
    private void registerReceiver() {
        // Screen size is read once, at construction.
        screenSize = DeviceInfo.getScreenSize();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brivivia.sdk.SHOW_FLOAT_VIEW");
        filter.addAction("com.brivivia.sdk.HIDE_FLOAT_VIEW");
        filter.addAction("com.brivivia.sdk.GET_REBATE");
        // SHOW and HIDE map to setVisible, which has no effect before show() attaches the ball.
        // GET_REBATE lights the dots on both the ball and the first menu item.
        BaseBroadcastReceiver receiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String action = intent.getAction();
                if ("com.brivivia.sdk.SHOW_FLOAT_VIEW".equals(action)) {
                    setVisible(true);
                } else if ("com.brivivia.sdk.HIDE_FLOAT_VIEW".equals(action)) {
                    setVisible(false);
                } else if ("com.brivivia.sdk.GET_REBATE".equals(action)) {
                    ballView.setShowRedPoint(true);
                    firstMenuItem.setShowRedPoint(true);
                }
            }
        };
        BroadcastUtil.registerMultiReceiver(receiver, filter);
    }

    /**
     * 显示悬浮球，验证用户登录状态后添加悬浮按钮视图，设置悬浮按钮位置，调用 windowManager.addView 添加悬浮按钮视图，设置可见性为 true，创建 RedPointPresenter 并刷新红点状态
     */
    public void show() {
        // Runs only for a logged-in user and only once per attach, so repeated calls do nothing
        // until hide().
        if (UserSession.isLoggedIn() && !ballAttached) {
            ballAttached = true;
            //初始化浮动按钮位置
            //浮动按钮横坐标，半隐藏于左侧
            ballParams.x = (-ballView.getMeasuredWidth() / 2);
            //浮动按钮纵坐标，默认为居中
            ballParams.y = (screenSize[1] - ballView.getMeasuredHeight()) / 2;
            //初始化菜单位置
            menuParams.x = 0;
            //菜单纵坐标，默认为居中
            menuParams.y = (screenSize[1] - menuView.getMeasuredHeight()) / 2;
            // ballParams.y is set without updateLayout, so yPosition keeps its previous value.
            windowManager.addView(ballView, ballParams);
            setVisible(true);
            // A new presenter is created on each successful show(); its results come back through
            // showRedPoints and onLogout.
            RedPointPresenter redPointPresenter = new RedPointPresenter(this);
            // onCreate registers its logout receiver (onLogout hides the ball). These module ids
            // match the two cases that showRedPoints handles.
            redPointPresenter.onCreate();
            redPointPresenter.refreshRedPoints("1,2");
        }
    }

    /**
     * 隐藏悬浮球，从窗口管理器中移除视图，如果菜单展开则隐藏菜单，清除当前活动引用
     */
    public void hide() {
        if (ballAttached) {
            ballAttached = false;
            // Removes the ball, and hideMenu then removes the menu. The AutoHideTask that hideMenu
            // posts finds ballAttached false and does nothing.
            windowManager.removeView(ballView);
            //悬浮球被隐藏后，菜单也需要被隐藏
            if (menuExpanded) {
                hideMenu();
            }
            // currentActivity is static and shared by all instances. After hide, currentActivity
            // stays null until a new manager is constructed.
            currentActivity = null;
        }
    }

    /**
     * 设置悬浮球可见性，设置悬浮球可见性（View.VISIBLE 或 View.GONE），如果隐藏则同时收起菜单，更新静态变量 ballVisible
     */
    public void setVisible(boolean visible) {
        // This does nothing until show() has attached the ball, so ballVisible keeps its old value
        // in that case.
        if (ballAttached) {
            //设置悬浮球可见性
            if (visible) {
                ballView.setVisibility(View.VISIBLE);
            } else {
                ballView.setVisibility(View.GONE);
                if (menuExpanded) {
                    hideMenu();
                }
            }
            //记录状态
            ballVisible = visible;
        }
    }

    public static boolean isVisible() {
        return ballVisible;
    }

    /**
     * 控制悬浮球与菜单的对齐/展开逻辑
     * a.隐藏红点
     * b.如果是展开 则直接隐藏
     * c.如果是折叠 则显示并校正位置
     */
    private void alignMenu() {
        // Any toggle of the menu clears the ball's dot.
        if (ballView.isShowRedPoint()) {
            ballView.setShowRedPoint(false);
        }
        //隐藏菜单
        if (menuExpanded) {
            hideMenu();
        }
        //显示菜单
        else {
            //展示
            showMenu();
            //在计算位置前测量一下菜单视图的尺寸
            menuView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            //底部防越界
            int maxVisiblePosition = screenSize[1] - (menuView.getMeasuredHeight() / 2) - (ballView.getMeasuredHeight() / 2);
            if (yPosition > maxVisiblePosition) {
                ballParams.y = maxVisiblePosition;
                updateLayout(ballView, ballParams);
            }
            //顶部防越界
            int minVisiblePosition = (menuView.getMeasuredHeight() / 2) - ballView.getMeasuredHeight() / 2 + AppUtils.getStatusBarHeight(currentActivity);
            if (yPosition < minVisiblePosition) {
                ballParams.y = minVisiblePosition;
                updateLayout(ballView, ballParams);
            }
            //设置菜单的位置与悬浮球垂直居中对齐
            if (yPosition > 0) {
                this.menuParams.y = yPosition - menuView.getMeasuredHeight() / 2 + ballView.getMeasuredHeight() / 2;
                windowManager.updateViewLayout(menuView, menuParams);
            }
            StatReporter.report(11);
        }
    }

//-------------------------------------悬浮按钮相关结束----------------------------------------------------------

//-----------------------------------------------RedPoint-------------------------------------------

    @Override
    public void showRedPoints(List<RedPointInfo> list) {
        // A null or empty list is ignored.
        if (list != null && list.size() > 0) {
            boolean isAnyRedPointShow = false;
            for (RedPointInfo redPointInfo : list) {
                int moduleId = redPointInfo.getModuleId();
                int listState = redPointInfo.getState();
                String version = redPointInfo.getVersion();
                // Module 1 drives the second item and module 2 drives the third; other ids are
                // skipped. A dot is shown only when the state is 1 and the version differs from
                // the one stored for that item.
                if (moduleId == 1) {
                    this.redPointInfo = redPointInfo;
                    //如果版本更新了，显示红点，更新版本
                    if (listState == 1) {
                        if (!AccountManager.getInstance().getPersonalRedPointVersion().equals(version)) {
                            secondMenuItem.setRedPointVersion(version);
                            secondMenuItem.setShowRedPoint(true);
                            isAnyRedPointShow = true;
                        }
                    }
                } else if (moduleId == 2) {
                    if (listState == 1) {
                        if (!AccountManager.getInstance().getServiceCenterRedPointVersion().equals(version)) {
                            thirdMenuItem.setRedPointVersion(version);
                            thirdMenuItem.setShowRedPoint(true);
                            isAnyRedPointShow = true;
                        }
                    }
                }
            }
            //获取到的红点中，如果有版本发生变化，需要显示主菜单红点
            if (isAnyRedPointShow) {
                // The ball's dot is only ever switched on here; it is cleared by alignMenu.
                ballView.setShowRedPoint(true);
            }
            //如果菜单展开，则更新菜单视图
            if (menuExpanded) {
                // Re-lays out the open menu so newly shown dots are drawn.
                windowManager.updateViewLayout(menuView, menuParams);
            }
        }
    }

    @Override
    public void onLogout() {
        hide();
    }

    /**
     * Compares by identity. It returns false once hide() has cleared currentActivity.
     */
    public static boolean isActivityCurrent(Activity activity) {
        return currentActivity != null && currentActivity == activity;
    }

    /**
     * Both getters return the live objects, not copies.
     */
    public RedPointImageView getBallView() {
        return ballView;
    }

    public WindowManager.LayoutParams getBallParams() {
        return ballParams;
    }

    /**
     * Adds the menu window only when it is not already open, so repeated calls are harmless.
     */
    private void showMenu() {
        if (!menuExpanded) {
            windowManager.addView(menuView, menuParams);
            menuView.setVisibility(View.VISIBLE);
            menuExpanded = true;
        }
    }

    private void hideMenu() {
        if (menuExpanded) {
            windowManager.removeView(menuView);
            menuView.setVisibility(View.GONE);
            menuExpanded = false;
            // Closing the menu by any path schedules a tuck of the ball after 3 s, unless another
            // press happens first.
            CallbackNotifier.postToMainDelayed(new AutoHideTask(hideCounter), 3000L);
        }
    }

//-----------------------------------------------RedPoint结束---------------------------------

    // 自动折叠/收缩悬浮球
    class AutoHideTask implements Runnable {
        /**
         * The hideCounter value captured when the task was posted.
         */
        private int expectedCounter;

        AutoHideTask(int expectedCounter) {
            this.expectedCounter = expectedCounter;
        }

        public void run() {
            //如果悬浮球仍在窗口中、菜单未展开且隐藏计数器匹配，则收缩悬浮球到屏幕边缘（左/右）并恢复图标
            if (ballAttached && (!menuExpanded) && (this.expectedCounter == hideCounter)) {
                // Tucks the ball half off the nearer edge. On the right, a 1080 px screen and a
                // 120 px ball give x = 1020.
                if (ballParams.x <= screenSize[0] / 2)
                    ballParams.x = (-ballView.getMeasuredWidth() / 2);
                else {
                    ballParams.x = (screenSize[0] - ballView.getMeasuredWidth() / 2);
                }
                updateLayout(ballView, ballParams);
                // Swaps the icon back in through the same configured-or-default choice used at
                // creation.
                ChlConfInfo chlConfInfo = ConfigStore.getInstance().getChlConfInfo();
                if ((chlConfInfo != null) && (!TextUtils.isEmpty(chlConfInfo.getFloatIcon()))) {
                    String imgUrl = chlConfInfo.getFloatIcon();
                    imageLoader.displaySized(ballView, ResIds.DrawableRes.defaultIcon,
                            ResIds.DrawableRes.defaultIcon, imgUrl, 116, 116);
                } else {
                    ballView.setImageResource(ResIds.DrawableRes.defaultIcon);
                }
            }
        }
    }
}
