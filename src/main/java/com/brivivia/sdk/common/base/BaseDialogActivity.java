/*
 * Base for activities shown as centered dialogs, built from the shared dialog_base layout.
 * Subclasses set title, texts, gravity, text size and custom view before super.onCreate reaches
 * the building code, because they are read only there. Listeners and close flags are read at click
 * time. When SdkContext is not initialized, the activity finishes at once without building
 * anything.
 */
package com.brivivia.sdk.common.base;

import app.config.SdkContext;
import app.util.DeviceInfo;
import app.util.ResIds;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivia.framework.base.BaseMvpActivity;
import com.brivivia.framework.base.BasePresenter;

public abstract class BaseDialogActivity<P extends BasePresenter> extends BaseMvpActivity<P> {

    public Context context;
    // 标题
    public String title;

    // 标题栏
    public RelativeLayout titleBar;

    // 标题栏文字
    public TextView titleView;

    // 确定按钮
    public Button positiveButton;

    // 取消按钮
    public Button negativeButton;

    // 底部按钮布局
    public LinearLayout buttonBar;

    //底部按钮居中分割线
    public View buttonDivider;

    // 自定义布局view
    public View customView;

    /**
     * Used only for the title text's gravity; the window itself is always centered.
     */
    public int gravity = Gravity.CENTER;

    // 确定按钮文字
    public String positiveText;

    // 取消按钮文字
    public String negativeText;

    /**
     * Read at click time. When true, the activity finishes before the negative listener runs.
     */
    public boolean closeOnNegative = true;

    /**
     * Same as closeOnNegative, for the positive button.
     */
    public boolean closeOnPositive = true;

    /**
     * Button text size in dip. A value of 1 or less, including the default 0, keeps the layout's
     * own size.
     */
    public float textSize;

    /**
     * Attributes of this window, filled in onCreate; null before then.
     */
    public WindowManager.LayoutParams windowParams;

    // 确定按钮点击事件
    public View.OnClickListener positiveListener;

    public void setDialogTitle(String title) {
        this.title = title;
    }

    // 取消按钮点击事件
    public View.OnClickListener negativeListener;

    public void setCustomView(View view) {
        this.customView = view;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    /**
     * onCreate wires the positive button only when this text is non-empty, so a listener set with
     * empty text is never attached.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveText = text;
    }

    /**
     * Subclasses return true to lock the orientation to what SdkContext reports: portrait if it
     * reports portrait, landscape otherwise.
     */
    public boolean isOrientationLocked() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is added, so it comes ahead of
        // super.onCreate and setContentView.
        if (SdkContext.isInitialized()) {
        	if (isOrientationLocked()) {
        		if (SdkContext.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
        		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	    } else {
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		}
        	}
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            context = this;
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // 点击对话框外部区域不关闭
            if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                // The version check skips this call below Honeycomb, where setFinishOnTouchOutside
                // does not exist.
                setFinishOnTouchOutside(false);
            }
            setContentView(ResIds.LayoutRes.dialog_base);
            Window dialogWindow = getWindow();
            windowParams = dialogWindow.getAttributes();

            //对话框按照屏幕宽度来确定宽度
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: a 1080x1920 screen gives 1080*0.8 = 864 px, and a 1920x1080 screen gives
            // 1920*0.5 = 960 px. A square screen takes the 50% branch.
            int parentWidth = dm.widthPixels;
            int parentHeight = dm.heightPixels;
            if (parentWidth < parentHeight) {
                windowParams.width = (int) (parentWidth * 0.8);
            } else {
                windowParams.width = (int) (parentWidth * 0.5);
            }
            windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowParams.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(windowParams);

            titleBar = findViewById(ResIds.IdRes.layout_title);
            titleView = findViewById(ResIds.IdRes.tv_title);

            negativeButton = findViewById(ResIds.IdRes.btn_negative);
            positiveButton = findViewById(ResIds.IdRes.btn_positive);
            buttonBar = findViewById(ResIds.IdRes.layout_buttons);
            buttonDivider = findViewById(ResIds.IdRes.view_button_divider);
            LinearLayout mainLayout = findViewById(ResIds.IdRes.layout_main);
            // if titleString is empty hide titlebar.
            if (!TextUtils.isEmpty(title)) {
                titleBar.setVisibility(View.VISIBLE);
                titleView.setText(title);
                titleView.setGravity(gravity);
            } else {
                titleBar.setVisibility(View.GONE);
            }

            // set button text size
            if (textSize > 1) {
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }

            // A non-null createContentView wins over customView. If both are null, the main area
            // stays empty.
            View contentView = createContentView();
            if (contentView != null) {
                // 添加自定义布局
                mainLayout.addView(contentView);
            } else if (customView != null) {
                mainLayout.addView(customView);
            }

            // The button bar appears as soon as either text is non-empty. With only a positive
            // text, the divider is hidden and the button gets the single-button background.
            if (!TextUtils.isEmpty(positiveText)) {
                buttonBar.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                if (TextUtils.isEmpty(negativeText)) {
                    buttonDivider.setVisibility(View.GONE);
                    positiveButton.setBackgroundResource(ResIds.DrawableRes.bg_single_button);
                }
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // finish comes before the listener, so the listener still runs, but on an
                        // activity that is already finishing.
                        if (closeOnPositive) {
                            finish();
                        }
                        if (positiveListener != null) {
                            positiveListener.onClick(v);
                        }
                    }
                });
            }

            if (!TextUtils.isEmpty(negativeText)) {
                buttonBar.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (closeOnNegative) {
                            finish();
                        }
                        if (negativeListener != null) {
                            negativeListener.onClick(v);
                        }
                    }
                });
            }

        } else {
            // super.onCreate still runs, as Android requires, and the activity then finishes
            // without setting any content.
            super.onCreate(savedInstanceState);
            finish();
        }
    }

    /**
     * Subclass hook for the dialog body; returning null falls back to customView.
     */
    public View createContentView() {
        return null;
    }

    /**
     * Unused by this class's own layout, which onCreate sets directly with setContentView.
     */
    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
