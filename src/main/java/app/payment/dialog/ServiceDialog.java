/*
 * Shows customer-service contacts from the ServiceInfo in ConfigStore, with one row for a QQ id
 * and one for a phone number. A row with an empty value is hidden. Tapping a row's button passes
 * its value to AppUtils and then closes the dialog.
 */
package app.payment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.sdk.common.entity.ServiceInfo;

import app.config.ConfigStore;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.ResIds;

public class ServiceDialog extends BaseDialog implements View.OnClickListener {
    public Button copyQqButton;
    public Button callButton;
    public TextView qqText;
    public TextView phoneText;

    public View separatorView;
    public View qqRow;
    public View phoneRow;

    public String qq;
    public String qqChatUrl;
    public String phone;

    public ServiceDialog(Context context) {
        super(context);

        setTitleText("客服");
        setPrimaryText("关闭");
    }

    @Override
    public View createContentView() {
        return View.inflate(context, ResIds.LayoutRes.serviceDialog, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout contentLayout = findViewById(ResIds.IdRes.serviceMainLayout);
        // The 60 dp minimum is converted to pixels, so the dialog keeps some height when both rows
        // are hidden.
        contentLayout.setMinimumHeight(DeviceInfo.dpToPx(60f));
        qqText = findViewById(ResIds.IdRes.qqText);
        copyQqButton = findViewById(ResIds.IdRes.qqButton);
        phoneText = findViewById(ResIds.IdRes.phoneText);
        callButton = findViewById(ResIds.IdRes.callButton);
        separatorView = findViewById(ResIds.IdRes.divider);
        qqRow = findViewById(ResIds.IdRes.qqLayout);
        phoneRow = findViewById(ResIds.IdRes.phoneLayout);

        copyQqButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        ServiceInfo info = ConfigStore.getInstance().getServiceInfo();
        // When info is null, qq, qqChatUrl and phone all stay null and both rows are hidden.
        if (info != null) {
            qq = info.getQq();
            qqChatUrl = info.getQqChatUrl();
            phone = info.getPhone();
        }

        if (TextUtils.isEmpty(qq)) {
            qqRow.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(phone)) {
            phoneRow.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }

        // The text is set even on a hidden row; a null value formats as the word null, but that
        // row is already gone.
        qqText.setText(String.format("Q  Q：%s", qq));
        phoneText.setText(String.format("电话：%s", phone));
    }

    @Override
    public void onClick(View v) {
        // A tap on an empty value does nothing and leaves the dialog open; qqChatUrl is passed
        // along and may be null.
        if (v == copyQqButton) {
            if (!TextUtils.isEmpty(qq)) {
                AppUtils.openQq(qq, qqChatUrl);
                dismiss();
            }
        } else if (v == callButton) {
            if (!TextUtils.isEmpty(phone)) {
                AppUtils.dialPhone(phone);
                dismiss();
            }
        }
    }
}
