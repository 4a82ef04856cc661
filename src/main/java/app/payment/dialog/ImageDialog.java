/*
 * Shows a guide image that opens a web page when tapped, plus a close button. The static instance
 * refers to this dialog from onCreate until dismiss or detachment clears it. When ConfigStore's
 * getRealNameAuthLoginAfter returns 2, the close button is hidden and outside touches, image-tap
 * dismissal and the back key are all ignored, so none of them close the dialog.
 */
package app.payment.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.config.ConfigStore;
import app.floatview.JumpHelper;
import app.ui.common.PresenterDialog;
import app.util.ResIds;

// 引导图片弹窗
public class ImageDialog extends PresenterDialog implements View.OnClickListener {

    public static ImageDialog instance;

    public Drawable drawable;
    public ImageView imageView;
    public ImageView closeButton;

    public ImageDialog(@NonNull Context context, Drawable drawable) {
        super(context, ResIds.style.ImageTheme);
        this.drawable = drawable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate rather than in the constructor, so instance only refers to a dialog that
        // has been shown.
        instance = this;
        initViews();
    }

    public final void initViews() {
        // The window is sized to wrap its content before the layout is set.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setContentView(ResIds.layout.xxsdk_dialog_image);

        imageView = findViewById(ResIds.id.imageView);
        closeButton = findViewById(ResIds.id.closeBtn);
        imageView.setImageDrawable(drawable);
        imageView.setOnClickListener(this);

        // The same setting is read again in onClick and onBackPressed, so all three checks follow
        // its current value.
        if (ConfigStore.getInstance().getRealNameAuthLoginAfter() == 2) {
            closeButton.setVisibility(View.GONE);
            setCanceledOnTouchOutside(false);
        } else {
            // 设置点击外部消失
            setCanceledOnTouchOutside(true);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imageView) {
            // Tapping the image opens the real-name introduction URL from ConfigStore.
            JumpHelper.openWeb(ConfigStore.getInstance().getRealNameAuthIntroduce());
            // 模式为2时不自动关闭
            if (ConfigStore.getInstance().getRealNameAuthLoginAfter() != 2) {
                dismiss();
            }
        } else if (v == closeButton) {
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared here and in dismiss, so instance becomes null whichever way the window goes
        // away.
        instance = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        instance = null;
    }

    @Override
    public void onBackPressed() {
        // 模式为2时不响应返回键
        if (ConfigStore.getInstance().getRealNameAuthLoginAfter() != 2) {
            super.onBackPressed();
        }
    }


}
