/*
 * Builds the shared frame for these dialogs: a title bar, a content area filled by subclasses, and
 * up to two buttons. The setters only store values, and initViews reads them in onCreate. Title,
 * button texts, listeners, auto-dismiss flags and color must therefore be set before the dialog is
 * first shown. Window width depends on screen orientation. Each button click can dismiss the
 * dialog first and then calls its listener.
 */
package app.payment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.common.PresenterDialog;
import app.util.ResIds;

import com.brivivia.framework.base.BasePresenter;

public class BaseDialog<P extends BasePresenter> extends PresenterDialog<P> {
    // 自定义内容视图
    public View customContentView;
    // 按钮布局
    public LinearLayout buttonLayout;
    // 标题栏布局
    public RelativeLayout titleBar;
    // 标题
    public TextView titleText;
    // 左右按钮
    public Button secondaryButton, primaryButton;
    // 默认按钮横线
    public View buttonDivider;
    // 是否自动关闭弹窗
    public boolean secondaryAutoDismiss, primaryAutoDismiss;
    // 窗口的布局参数
    public WindowManager.LayoutParams windowParams;
    // 上下文
    public Context context;
    // 标题、提示文字
    public String title;
    // 左右按钮的点击事件
    public View.OnClickListener secondaryListener, primaryListener;
    // 左右按钮文字
    public String secondaryText, primaryText;
    // 标题、提示文字 位置
    public int titleGravity;
    // 左右按钮文字 大小
    public float buttonTextSize;

    /**
     * Applied to the primary button only, and only after setTextColor has cleared
     * useDefaultTextColor.
     */
    public int textColor;
    //默认色
    public boolean useDefaultTextColor;



    /**
     * Defaults are a centered title, auto-dismiss on both buttons and no custom color.
     * buttonTextSize stays 0, so the layout's text size is kept.
     */
    public BaseDialog(Context context) {
        super(context, ResIds.style.DialogTheme);
        titleGravity = Gravity.CENTER;
        // 关闭弹窗(默认为true）
        secondaryAutoDismiss = true;
        // 关闭弹窗(默认为true）
        primaryAutoDismiss = true;
        textColor = 0;
        useDefaultTextColor = true;
        this.context = context;
    }

    // 视图
    public View createContentView() {
        // Each subclass shown here overrides this. The base version throws a NullPointerException
        // if it is reached, so a subclass that relies on customContentView must override it to
        // return null.
        throw null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public final void initViews() {
        // 设置布局文件
        setContentView(ResIds.layout.xxsdk_base_dialog);
        Window dialogWindow = getWindow();
        windowParams = dialogWindow.getAttributes();
        // 分辨率
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 宽度
        int parentWidth = dm.widthPixels;
        // 高度
        int parentHeight = dm.heightPixels;
        // 根据屏幕方向决定宽度
        if (parentWidth < parentHeight) {
            // Portrait (width below height) uses 80% of the width, and any other shape uses 50%.
            // For example, 1080x1920 gives 864px, 1920x1080 gives 960px, and a square screen takes
            // the 50% branch.
            windowParams.width = (int) (parentWidth * 0.8);
        } else {
            windowParams.width = (int) (parentWidth * 0.5);
        }
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.CENTER;
        // Height wraps the content and the window is centered. The changed attributes only take
        // effect once they are written back here.
        dialogWindow.setAttributes(windowParams);
        // 标题
        titleBar = findViewById(ResIds.id.rl_base_dialog_root);
        titleText = findViewById(ResIds.id.tv_base_dialog_title);
        // 左右按钮
        secondaryButton = findViewById(ResIds.id.btn_base_dialog_left);
        primaryButton = findViewById(ResIds.id.btn_base_dialog_right);
        // 按钮
        buttonLayout = findViewById(ResIds.id.ll_base_dialog_button);
        // 默认按钮横线
        buttonDivider = findViewById(ResIds.id.view_base_dialog_button_divider);
        // 内容视图
        LinearLayout contentLayout = findViewById(ResIds.id.ll_base_dialog_content);
        // 赋值
        if (!TextUtils.isEmpty(title)) {
            // An empty or null title hides the whole title bar, so titleGravity matters only when
            // a title is shown.
            titleBar.setVisibility(View.VISIBLE);
            titleText.setText(title);
            titleText.setGravity(titleGravity);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        // 字体大小
        if (buttonTextSize > 1.0f) {
            // Values of 1 or less, including the default 0, keep the layout's text size. Sizes set
            // here are in dp.
            secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
            primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        }
        // createContentView takes priority. customContentView is used only when that returns null,
        // and nothing is added when both are null.
        View childView = createContentView();
        if (childView != null) {
            contentLayout.addView(childView);
        } else if (customContentView != null) {
            contentLayout.addView(customContentView);
        }
        // The primary button appears only when primaryText is non-empty. With neither text set,
        // button visibility is left as the layout defines it.
        if (!TextUtils.isEmpty(primaryText)) {
            buttonLayout.setVisibility(View.VISIBLE);
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setText(primaryText);
            if (!useDefaultTextColor) {
                primaryButton.setTextColor(textColor);
            }
            if (TextUtils.isEmpty(secondaryText)) {
                buttonDivider.setVisibility(View.GONE);
                // When the primary button stands alone, the divider is hidden and the button takes
                // the orange color and selector background. This replaces any color from
                // setTextColor applied just above.
                primaryButton.setTextColor(context.getResources().getColor(ResIds.color.xxsdk_color_orange));
                primaryButton.setBackgroundResource(ResIds.drawable.xxsdk_dialog_btn_selector);
            }
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss runs before the listener is called. With auto-dismiss off, the
                    // listener decides when the dialog closes.
                    if (primaryAutoDismiss) {
                        dismiss();
                    }
                    if (primaryListener != null) {
                        primaryListener.onClick(v);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(secondaryText)) {
            buttonLayout.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            // The secondary button gets no custom color or alone-button styling, only its text and
            // click handling.
            secondaryButton.setText(secondaryText);
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (secondaryAutoDismiss) {
                        dismiss();
                    }
                    if (secondaryListener != null) {
                        secondaryListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setTitleText(String titleText) {
        this.title = titleText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    /**
     * Replaces both the text and the listener, whereas setSecondaryText alone keeps any listener
     * already stored.
     */
    public void setSecondaryButton(String secondaryBtnText, View.OnClickListener listener) {
        this.secondaryText = secondaryBtnText;
        this.secondaryListener = listener;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public void setPrimaryButton(String primaryBtnText, View.OnClickListener listener) {
        this.primaryListener = listener;
        this.primaryText = primaryBtnText;
    }

    public void setSecondaryAutoDismiss(boolean secondaryAutoDismiss) {
        this.secondaryAutoDismiss = secondaryAutoDismiss;
    }

    public void setPrimaryAutoDismiss(boolean primaryAutoDismiss) {
        this.primaryAutoDismiss = primaryAutoDismiss;
    }

    /**
     * Turns off the default color so initViews applies this value, unless the primary button ends
     * up standing alone.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.useDefaultTextColor = false;
    }
}
