/*
 * Shows a plain message with one confirm button, falling back to a string resource when no message
 * was set. setMessage must be called before the dialog is shown, because onCreate reads it once.
 */
package app.payment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.DeviceInfo;
import app.util.ResIds;

// 普通消息对话框
public class MessageDialog extends BaseDialog {
    //容纳文本的容器
    public TextView contentText;
    public String message;

    public MessageDialog(Context context) {
        super(context);
        setPrimaryText("确定");
    }

    @Override
    public View createContentView() {
        return View.inflate(this.context, ResIds.layout.xxsdk_dialog_message, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contentText = findViewById(ResIds.id.tv_dialog_content);
        // Only null selects the resource text, so an empty string is shown as empty. Either text
        // passes through DeviceInfo.replaceBrandName.
        String text = message != null ? message : this.context.getString(ResIds.string.xxsdk_message_dialog_content);
        this.contentText.setText(DeviceInfo.replaceBrandName(text));
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
