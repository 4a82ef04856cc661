/*
 * Shows a gift code with a copy button and a usage note, closed by the single confirm button from
 * BaseDialog. The views are looked up after super.onCreate has inflated the card layout into the
 * base frame.
 */
package app.payment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ResIds;

import com.brivivia.framework.utils.ToastUtil;

//礼品码弹窗
public class GiftCodeDialog extends BaseDialog {
    //礼包码文本
    public TextView codeText;
    //复制按钮
    public Button copyButton;
    //使用方法
    public TextView methodText;

    public String giftCode;
    public String method;

    public GiftCodeDialog(Context context, String giftCode, String method) {
        super(context);
        this.giftCode = giftCode;
        this.method = method;
        setPrimaryText("确定");
    }

    @Override
    public View createContentView() {
        return View.inflate(context, ResIds.layout.xxsdk_dialog_card, null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.codeText = findViewById(ResIds.id.tv_gift_code_content);
        this.copyButton = findViewById(ResIds.id.btn_gift_code_copy);
        this.methodText = findViewById(ResIds.id.tv_gift_code_method);
        // With an empty code, the code text stays as the layout has it and the copy button gets no
        // click handler.
        if (!TextUtils.isEmpty(giftCode)) {
            this.codeText.setText(this.giftCode);
            this.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the code string held by the dialog, not the TextView's current text.
                    AppUtils.copyToClipboard(giftCode);
                    ToastUtil.show("已复制");
                }
            });
        }
        // An empty usage note leaves the layout's own text in place.
        if (!TextUtils.isEmpty(method)) {
            this.methodText.setText(method);
        }
    }
}
