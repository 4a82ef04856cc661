/*
 * Shows the outcome of a payment order. On creation it asks an OrderPresenter to query the order
 * by id, and the result comes back through the OrderView callbacks, which switch between loading,
 * success and fail layers with showState and reveal a follow-up button that fits the result. The
 * querying flag is set in startQuery and cleared by each result callback. While it is set, the
 * close image and the back key do not close the dialog. Each close path goes through dismiss,
 * which may open a download-app prompt, and then finishes the host activity when autoFinish is
 * set.
 */
package app.payment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.entity.DownloadAppTipInfo;
import com.brivivia.sdk.common.entity.RebateInfo;
import com.brivivia.sdk.ui.activity.BindPhoneActivity;
import com.brivivia.sdk.ui.activity.ServiceDialogActivity;

import app.config.CallbackNotifier;
import app.config.SdkContext;
import app.floatview.JumpHelper;
import app.presenter.OrderPresenter;
import app.user.UserSession;
import app.util.AccountManager;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.ResIds;

public class RechargeResultDialog extends BaseDialog implements
        OrderPresenter.OrderView, View.OnClickListener {
    /**
     * When true, which is the default, each close path also finishes the activity passed to the
     * constructor; setAutoFinish lets a caller keep that activity open.
     */
    public boolean autoFinish = true;
    /**
     * Stays true from startQuery until a result callback clears it; while true, the close image
     * and the back key only show a waiting toast.
     */
    public boolean querying = true;

    public String orderId;
    /**
     * Only the value 1 makes the result callbacks report success or failure through
     * CallbackNotifier.
     */
    public int payTarget;
    public Activity activity;

    public View successView;
    public View loadingView;
    public View failView;
    public ImageView closeImage;
    public TextView messageText;
    public Button confirmButton;
    public Button bindPhoneButton;
    public Button serviceButton;
    public OrderPresenter orderPresenter;

    /**
     * Set in onOrderQueried and read in dismiss.
     */
    public DownloadAppTipInfo downloadTipInfo;        //点击关闭时下载APP弹提示
    /**
     * Built only when payState is 2; when non-null, the confirm button opens the rebate
     * application with it.
     */
    public RebateInfo rebateInfo;


    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    /**
     * The activity serves both as the dialog context and as the activity finished on close.
     */
    public RechargeResultDialog(Activity context, String orderId, int target) {
        super(context);
        activity = context;
        this.orderId = orderId;
        this.payTarget = target;
    }

    @Override
    public View createContentView() {
        return View.inflate(context, ResIds.LayoutRes.rechargeResultDialog, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored, so a tap cannot close the dialog around the querying check
        // and the autoFinish handling.
        setCanceledOnTouchOutside(false);

        successView = findViewById(ResIds.IdRes.successLayout);
        loadingView = findViewById(ResIds.IdRes.loadingLayout);
        failView = findViewById(ResIds.IdRes.failLayout);

        closeImage = findViewById(ResIds.IdRes.closeImage);
        confirmButton = findViewById(ResIds.IdRes.confirmButton);
        bindPhoneButton = findViewById(ResIds.IdRes.bindPhoneButton);
        serviceButton = findViewById(ResIds.IdRes.serviceButton);
        messageText = findViewById(ResIds.IdRes.messageText);

        closeImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        bindPhoneButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);

        // The presenter must exist before startQuery, which uses it; this dialog receives its
        // results as the OrderView.
        orderPresenter = new OrderPresenter(this);
        startQuery();
    }

    public final void startQuery() {
        querying = true;
        // Removes the retry listener that onOrderNotFound puts on messageText, so taps during a
        // new query cannot start extra queries.
        messageText.setOnClickListener(null);
        orderPresenter.queryOrder(orderId);
    }

    @Override
    public void onClick(View v) {
        if (v == closeImage) {
            if (querying) {
                ToastUtil.show("正在查询充值结果，请稍候...");
            } else {
                dismiss();
                if (autoFinish) {
                    activity.finish();
                }
            }
        } else if (v == confirmButton) {
            if (rebateInfo != null) {
                // The pay time is saved as a string through String.valueOf; when rebateInfo is
                // null the button only closes the dialog.
                JumpHelper.openApplyRebate(rebateInfo, 0);
                AccountManager.getInstance().saveRebatePayTime(String.valueOf(rebateInfo.getPayTime()));
            }

            dismiss();
            if (autoFinish) {
                activity.finish();
            }
        } else if (v == bindPhoneButton) {
            // An empty access token, null or "", opens BindPhoneActivity; otherwise the rebind
            // flow opens through JumpHelper.
            if (TextUtils.isEmpty(UserSession.getAccessToken())) {
                activity.startActivity(new Intent(activity, BindPhoneActivity.class));
            } else {
                JumpHelper.openRebindPhone();
            }
            dismiss();
            if (autoFinish) {
                activity.finish();
            }
        } else if (v == serviceButton) {
            activity.startActivity(new Intent(activity, ServiceDialogActivity.class));
            // Starts the service screen with the dialogEnter animation; 0 means no exit animation
            // for the current activity.
            activity.overridePendingTransition(ResIds.AnimRes.dialogEnter, 0);
            dismiss();
            if (autoFinish) {
                activity.finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean result;
        // While querying, back is consumed with a toast. Back after the query closes like the
        // close button; other keys go to the dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && querying) {
            ToastUtil.show("正在查询充值结果，请稍候...");
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (autoFinish) {
                activity.finish();
            }
            // After closing, the key still goes to the default handling, and that result is
            // returned.
            result = super.onKeyDown(keyCode, event);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void showLoading() {
        showState(1);
    }

    @Override
    public void onOrderQueried(int payState, int money, String payTime, String remark, DownloadAppTipInfo appInfo) {
        //下载APP提示信息
        downloadTipInfo = appInfo;

        querying = false;
        // Both 1 and 2 count as paid; any other value is a failure. Example: payState 2 shows
        // success, builds rebateInfo, shows confirm and sends the broadcast; payState 0 shows the
        // fail layer with the remark.
        if (payState == 1 || payState == 2) {
            showState(2);
            if (payTarget == 1) CallbackNotifier.notifyPaySuccess(orderId);

            if (payState == 1) {
                // The bind-phone button appears only for payState 1 and only when no access token
                // is present.
                if (TextUtils.isEmpty(UserSession.getAccessToken()))
                    bindPhoneButton.setVisibility(View.VISIBLE);

            } else if (payState == 2) {
                rebateInfo = new RebateInfo();
                rebateInfo.setOrderId(orderId);
                rebateInfo.setMoney(money);
                rebateInfo.setTimeStr(payTime);
                rebateInfo.setAppName(DeviceInfo.getAppName(SdkContext.getAppContext()));
                rebateInfo.setUserName(UserSession.getUserName());

                confirmButton.setVisibility(View.VISIBLE);
                // Announces a rebate-eligible payment to receivers of this action.
                BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.GET_REBATE"));
            }

        } else {
            showState(3);
            messageText.setText(remark);

            if (payTarget == 1) CallbackNotifier.notifyPayFailed(remark);
            serviceButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOrderFailed(String message) {
        // Unlike a failed payState, this path notifies no callback and shows no service button.
        querying = false;
        showState(3);
        messageText.setText(message);
    }

    @Override
    public void onOrderNotFound() {
        querying = false;
        showState(3);
        // The error text becomes a retry button. startQuery sets querying back to true and removes
        // this listener.
        messageText.setText(ResIds.StringIds.networkErrorRetry);
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQuery();
            }
        });
    }

    /**
     * Shows exactly one layer: 1 for loading, 2 for success, 3 for fail. Any other value leaves
     * the visibility unchanged.
     */
    public final void showState(int state) {
        //loading layer
        if (state == 1) {
            successView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);

            //success layer
        } else if (state == 2) {
            successView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);

            //fail layer
        } else if (state == 3) {
            successView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // The dialog closes first and the prompt opens afterwards.
        super.dismiss();

        //判断是否需要启动下载APP弹窗
        if (downloadTipInfo != null && downloadTipInfo.getAppInfo() != null)
        {
            // Needs a non-empty package name and the tip setting turned on. When the
            // mailing-channel value is 1, it also needs a non-empty service QQ. For any other
            // value, it needs the package to be absent. Example: a value of 0 with the package
            // installed shows no prompt.
            if (!TextUtils.isEmpty(downloadTipInfo.getPackageName()) &&
                    AccountManager.getInstance().isDownloadTipEnabled() &&
                    (downloadTipInfo.getIsMailingChannel() == 1 || !AppUtils.isPackageInstalled(downloadTipInfo.getPackageName())) &&
                    (downloadTipInfo.getIsMailingChannel() != 1 || !TextUtils.isEmpty(downloadTipInfo.getServiceQq()))) {
                JumpHelper.openDownloadAppTip(downloadTipInfo);
            }
        }
    }
}
