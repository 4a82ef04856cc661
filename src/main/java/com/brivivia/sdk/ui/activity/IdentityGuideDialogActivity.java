/*
 * Shows a real-name verification guide image in a full-screen, transparent, untitled window,
 * taking the image file path from the INTENT_KEY_IMAGE_IMAGE_PATH extra. The activity closes at
 * once when the path is empty or no usable bitmap can be decoded, and it closes whenever the
 * ImageDialog is dismissed. On each resume it also closes if no user is logged in or
 * UserSession.getPoints() returns 1.
 */
package com.brivivia.sdk.ui.activity;

import app.payment.dialog.ImageDialog;
import app.user.UserSession;
import app.util.BitmapDecoder;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.brivivia.framework.base.BaseActivity;

/**
 * 实名认证引导图
 */
public class IdentityGuideDialogActivity extends BaseActivity {

    public String imagePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires requestWindowFeature before any content is added, so the window setup
        // comes ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside don't close the activity; it ends through the dialog's dismiss or the
        // checks here.
        setFinishOnTouchOutside(false);

        imagePath = getIntent().getStringExtra("INTENT_KEY_IMAGE_IMAGE_PATH");
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }
        Bitmap bitmap = BitmapDecoder.decodeFile(this.imagePath);
        if (bitmap == null || bitmap.isRecycled()) {
            finish();
            return;
        }
        ImageDialog dialog = new ImageDialog(this, new BitmapDrawable(bitmap));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        // No layout resource; the ImageDialog is the only visible content.
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserSession.isLoggedIn() || UserSession.getPoints() == 1) {
            finish();
        }
    }
}
