/*
 * Shows one draggable button window on the left edge of an activity; tapping it opens a
 * SpeedDialog. getInstance creates the shared instance, the constructor sets window params,
 * inflates a layout looked up by name, measures it and places it half hidden, and show() adds the
 * window once. onDestroy removes the window and clears the singleton only for the activity that
 * owns it. Dragging moves the button only vertically. Each release posts a FadeOutTask that
 * half-hides the button and swaps its background, unless a newer press has bumped hideCounter.
 */
package app.floatview;

import app.payment.dialog.SpeedDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

//悬浮按钮管理类
public class FloatButtonManager {
    /**
     * Set by getInstance and cleared by onDestroy.
     */
    public static FloatButtonManager instance;
    private int hideCounter;  //隐藏标记
    private ImageButton floatButton;
    private WindowManager.LayoutParams buttonParams;
    private WindowManager windowManager;
    private int touchSlop;
    private Handler handler;
    /**
     * True from show() until onDestroy. It guards addView and removeView against repeats and stops
     * FadeOutTask from touching an unattached window.
     */
    private boolean attached;
    private LinearLayout rootLayout;
    private Activity activity;

    /**
     * positionButton must follow initButton because it reads the measured size. It also creates
     * the handler that the touch listener later uses.
     */
    public FloatButtonManager(Activity activity) {
        this.activity = activity;
        //设置浮动窗口参数
        initWindowParams();
        //初始化按钮
        initButton();
        //定位按钮
        positionButton();
    }

    /**
     * The first caller's activity is kept until onDestroy releases it. Later calls return the same
     * instance bound to that activity, whatever activity they pass.
     */
    public static synchronized FloatButtonManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new FloatButtonManager(activity);
        }
        return instance;
    }

    /**
     * 宿主页面销毁时移除按钮并释放实例，下一个页面会重新创建
     */
    public static synchronized void onDestroy(Activity activity) {
        // Calls from any other activity are ignored, so a newer page cannot tear down a button
        // that another page owns.
        if (instance != null && instance.activity == activity) {
            if (instance.attached) {
                instance.attached = false;
                instance.windowManager.removeView(instance.rootLayout);
            }
            instance = null;
        }
    }

    private void initWindowParams() {
        buttonParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        buttonParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        buttonParams.format = PixelFormat.RGBA_8888;
        // The same flags as the floating ball's window. Touches outside the button reach the
        // activity, and LAYOUT_NO_LIMITS permits the negative x used to half-hide it.
        buttonParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        buttonParams.gravity = Gravity.LEFT|Gravity.TOP;
        buttonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        buttonParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        //获取屏幕显示宽高等信息
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        //约10dp
        touchSlop = (int) (metrics.density * 10);
    }

    private void initButton() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        //获取LayoutInflater用于创建视图
        rootLayout = (LinearLayout) inflater.inflate(
                getResourceId("ppx_layout_float_view", "layout", activity), null);
        floatButton = rootLayout
                .findViewById(getResourceId("ppx_float_view_menu", "id", activity));
        // Measures the layout at its natural size so its dimensions can be used before it is
        // attached.
        rootLayout.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //监听触摸事件，ACTION_UP时弹窗
        floatButton.setOnTouchListener(new View.OnTouchListener() {
            protected int downRawX, downRawY;//按下时的位置x,y
            private boolean isTouchMoved = false;

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean consumed = false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideCounter++;//点击则重新计时几秒消失
                        isTouchMoved = false;
                        //获取按下时的坐标
                        downRawX = (int) motionEvent.getRawX();
                        downRawY = (int) motionEvent.getRawY();
                        // A press pulls the button fully onto the left edge and restores the
                        // normal background.
                        buttonParams.x = 0;
                        windowManager.updateViewLayout(rootLayout, buttonParams);
                        floatButton.setBackgroundResource(
                                getResourceId("ppx_float_view", "drawable", activity));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(motionEvent.getRawX() - downRawX) > touchSlop
                                || Math.abs(motionEvent.getRawY() - downRawY) > touchSlop) { //此处根据差值设置是否为移动事件
                            isTouchMoved = true;
                            int x = (int) motionEvent.getRawX()
                                    - floatButton.getMeasuredWidth() / 2;
                            // Centres the button under the finger, shifted 75 px upward, with the
                            // top clamped at 0. rawY 500 with a 100 px button gives 500 - 50 - 75
                            // = 375.
                            int y = (int) motionEvent.getRawY()
                                    - floatButton.getMeasuredHeight() / 2
                                    - 75;
                            // x stays 0, so a drag moves the button only along the left edge.
                            buttonParams.x = 0;
                            buttonParams.y = y < 0 ? 0 : y;
                            windowManager.updateViewLayout(rootLayout, buttonParams);
                        } else {
                            isTouchMoved = false;
                        }
                        // Only a MOVE that is a drag is consumed; DOWN and UP return false.
                        consumed = isTouchMoved;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Each tap builds and shows a new dialog.
                        if (!isTouchMoved) {  //没有移动则弹窗
                            new SpeedDialog(activity).show();
                        }else{
                            isTouchMoved = false;
                        }
                        //延迟半隐藏
                        handler.postDelayed(new FadeOutTask(
                                hideCounter), 3000L);//延迟
                        break;
                    default:
                        break;
                }
                //为true表示消费了这个事件，不再继续传递；为false时，表示不消耗此事件，事件需要继续传递
                return consumed;
            }
        });
    }


    private void positionButton() {
        // A main-looper handler, so the fade tasks run on the UI thread.
        handler=new Handler(Looper.getMainLooper());
        //初始化浮动按钮位置
        buttonParams.x = -rootLayout.getMeasuredWidth() / 2;//浮动按钮横坐标，半隐藏于左侧
        buttonParams.y = ((getScreenSize(activity)[1] - rootLayout.getMeasuredHeight()) / 2 - 200);//浮动按钮纵坐标，居中偏上
        // This first fade runs after 3 s. It acts only if show() has attached the button by then
        // and no press has occurred.
        handler.postDelayed(new FadeOutTask(hideCounter), 3000L);
    }
    /**
     * 获取屏幕大小
     *
     * @return 0: width 1: height
     */
    private int[] getScreenSize(Context context) {
        // Full display size in pixels from the application's resources.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        return new int[] { width, height };
    }

    class FadeOutTask implements Runnable {
        private int expectedCounter;

        FadeOutTask(int expectedCounter) {
            this.expectedCounter = expectedCounter;
        }

        public void run() {
            // A task is stale if any press happened after it was posted, because each ACTION_DOWN
            // increments hideCounter. A button not (or no longer) in the window is left alone.
            if (attached && this.expectedCounter == hideCounter) {
                // Half-hides the button again and switches to the alternate background.
                buttonParams.x = -rootLayout.getMeasuredWidth()/2;
                windowManager.updateViewLayout(rootLayout, buttonParams);
                floatButton.setBackgroundResource(
                        getResourceId("ppx_float_view_50", "drawable", activity));
            }
        }
    }
    /**
     * Adds the window only on the first call; later calls do nothing until onDestroy.
     */
    public void show(){
        if (!attached){
            attached=true;
            windowManager.addView(rootLayout,buttonParams);
        }
    }
    private static int getResourceId(String name, String type, Context context) {
        return context.getResources()
                .getIdentifier(name, type, context.getPackageName());
    }
}
