/*
 * Shows a text message, optionally parsed as HTML, with a single acknowledge button. setHtml and
 * setContentGravity only store values that onCreate reads, so they must be called before the
 * dialog is shown.
 */
package app.payment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.util.ResIds;

/**
 * 文字弹窗
 */
public class HtmlMessageDialog extends BaseDialog {
    public TextView contentText;

    public String content;
    public boolean html;
    public int gravity;

    public HtmlMessageDialog(Context context, String content) {
        super(context);
        this.content = content;
        // Content is left-aligned unless setContentGravity changes it.
        gravity = Gravity.LEFT;
        setPrimaryText("知道了");
    }

    @Override
    public View createContentView() {
        return View.inflate(context, ResIds.layout.xxsdk_dialog_htmlmessage, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentText = findViewById(ResIds.id.tv_dialog_content);
        if (!TextUtils.isEmpty(content)) {
            // Html.fromHtml turns the markup into styled text. Without setHtml(true), the raw
            // string is shown with its tags included.
            if (html) {
                contentText.setText(Html.fromHtml(content));
            } else {
                contentText.setText(content);
            }
        }
        // Gravity is set even when there is no content.
        contentText.setGravity(gravity);
    }

    public void setContentGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }
}
