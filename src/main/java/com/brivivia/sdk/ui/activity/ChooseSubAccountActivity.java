/*
 * Shows the current user's sub-accounts in a list and lets them load one, add one or read an
 * intro. Taps go to SubAccountDetailPresenter, which reports back through the SubAccountDetailView
 * callbacks: showLoading, onSubAccountLoaded, onSubAccountFailed and onNeedRefresh. A successful
 * load stores the sub-account in the session while logged in, reports a login success with its uid
 * and token, broadcasts an action and closes. The customer-service panel is filled from
 * ConfigStore's scattered config only when the presenter signals a refresh. Leaving through back,
 * or through the back-to-login link, logs the session out.
 */
package com.brivivia.sdk.ui.activity;

import app.config.CallbackNotifier;
import app.config.ConfigStore;
import app.floatview.JumpHelper;
import app.list.adapter.SubAccountAdapter;
import app.payment.dialog.AddSubAccountDialog;
import app.payment.dialog.HtmlMessageDialog;
import app.presenter.SubAccountDetailPresenter;
import app.user.UserSession;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.ImageLoader;
import app.util.ResIds;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.common.entity.AltIntroInfo;
import com.brivivia.sdk.common.entity.OtherScatteredConfigInfo;
import com.brivivia.sdk.common.entity.SubAccountInfo;
import com.brivivia.sdk.common.entity.VipServiceConfigInfo;
import com.brivivia.sdk.common.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ChooseSubAccountActivity extends BaseTitleActivity<SubAccountDetailPresenter>
		implements View.OnClickListener, SubAccountDetailPresenter.SubAccountDetailView {
	/**
	 * Read from the session in onCreate; initViews reads its sub-account list and user name, so it
	 * is non-null whenever the views are built.
	 */
	public UserInfo userInfo;

	public TextView userNameText;
	public TextView backText;
	public TextView hintText;
	public TextView introLink;
	public TextView addButton;
	public TextView introText;
	public RecyclerView subAccountList;
	public SubAccountAdapter subAccountAdapter;
	public ProgressDialog loadingDialog;

	public RelativeLayout servicePanel;
	public ImageView closeButton;
	public ImageView serviceAvatarImage;
	public ImageView serviceIcon;
	public TextView serviceNameText;
	public TextView qqText;
	public TextView wxText;
	public TextView copyWxButton;
	public TextView openQqButton;
	public TextView serviceTipsText;
	public View qqRow, wxRow;
	public ImageLoader imageLoader;
	// 客服配置
	public VipServiceConfigInfo serviceConfig;

	@Override
	public int getLayoutResId() {
		return ResIds.LayoutRes.activity_choose_sub_account;
	}

	@Override
	public SubAccountDetailPresenter initPresenter() {
		return new SubAccountDetailPresenter(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader();
		setBackEnabled(false);
		userInfo = UserSession.getCurrentUser();
		// With no current user there is nothing to choose from, so the screen toasts and finishes
		// before any view is bound or the title is set.
		if (userInfo == null) {
			ToastUtil.show("数据有误");
			finish();
		} else {
			// The presenter answers through the SubAccountDetailView callbacks further down rather
			// than by a return value.
			mPresenter.refreshSubAccount();
			setTitleText("选择小号");
			setActionView(ResIds.IdRes.btn_title_service, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					JumpHelper.openServiceCenter();
				}
			});
			initViews();
		}
	}

	/**
	 * Builds the loading dialog, binds every view and click listener, and seeds the list from
	 * userInfo. The intro link and intro note each appear only when AltIntroInfo has a non-empty
	 * brief or note respectively.
	 */
	public final void initViews() {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("数据加载中...");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);

		servicePanel = findViewById(ResIds.IdRes.layout_service);
		closeButton = findViewById(ResIds.IdRes.iv_close);
		serviceAvatarImage = findViewById(ResIds.IdRes.iv_qrcode);
		serviceIcon = findViewById(ResIds.IdRes.iv_service_icon);
		serviceNameText = findViewById(ResIds.IdRes.tv_service_name);
		qqText = findViewById(ResIds.IdRes.tv_service_qq);
		wxText = findViewById(ResIds.IdRes.tv_service_wx);
		copyWxButton = findViewById(ResIds.IdRes.tv_copy_wx);
		openQqButton = findViewById(ResIds.IdRes.tv_open_qq);
		serviceTipsText = findViewById(ResIds.IdRes.tv_service_tips);
		qqRow = findViewById(ResIds.IdRes.layout_qq);
		wxRow = findViewById(ResIds.IdRes.layout_wx);

		userNameText = findViewById(ResIds.IdRes.tv_user_name);
		backText = findViewById(ResIds.IdRes.tv_back_login);
		introLink = findViewById(ResIds.IdRes.tv_sub_account_intro);
		addButton = findViewById(ResIds.IdRes.tv_add_sub_account);
		subAccountList = findViewById(ResIds.IdRes.recycler_view);
		introText = findViewById(ResIds.IdRes.tv_sub_account_note);
		hintText = findViewById(ResIds.IdRes.tv_sub_account_hint);

		hintText.setText(DeviceInfo.getLocalizedText(ResIds.StringIds.sub_account_hint));
		// The hint is shown only when DeviceInfo reports no channel config.
		hintText.setVisibility(DeviceInfo.hasChannelConf() ? View.GONE : View.VISIBLE);
		introLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		introLink.getPaint().setAntiAlias(true);

		subAccountList.setHasFixedSize(false);
		subAccountList.setNestedScrollingEnabled(false);
		subAccountList.setLayoutManager(new LinearLayoutManager(this));
		subAccountAdapter = new SubAccountAdapter();
		subAccountAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SubAccountInfo>() {
			@Override
			public void onItemClicked(int position, SubAccountInfo itemInfo) {
				// Only rows with status 1 and a non-empty alt id start a load; a row with status
				// 0, or with an empty id, ignores the tap.
				if (itemInfo.getStatus() == 1 && !TextUtils.isEmpty(itemInfo.getAltId())) {
					mPresenter.loadSubAccount(itemInfo.getAltId());
				}
			}
		});
		subAccountList.setAdapter(subAccountAdapter);
		List<SubAccountInfo> list = userInfo.getSubAccountInfos();
		// A null or empty list leaves the adapter empty; sub-accounts added later go through the
		// add dialog's callback.
		if (list != null && list.size() > 0) {
			subAccountAdapter.addDatas(list);
		}
		copyWxButton.setOnClickListener(this);
		openQqButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		backText.setOnClickListener(this);
		introLink.setOnClickListener(this);
		addButton.setOnClickListener(this);

		userNameText.setText("" + userInfo.getUserName());
		AltIntroInfo altIntroInfo = ConfigStore.getInstance().getAltIntroInfo();
		introLink.setVisibility(altIntroInfo != null && !TextUtils.isEmpty(altIntroInfo.getBrief()) ? View.VISIBLE : View.GONE);
		introText.setVisibility(altIntroInfo != null && !TextUtils.isEmpty(altIntroInfo.getNote()) ? View.VISIBLE : View.GONE);
		// Reaching this branch means the visibility test above passed, so altIntroInfo is non-null
		// and has a note.
		if (introText.getVisibility() == View.VISIBLE) {
			introText.setText(altIntroInfo.getNote());
		}
	}

	/**
	 * Hides the panel first so it stays hidden when the config is missing or has neither a QQ nor
	 * a WeChat contact. Otherwise it shows the panel with one row per present contact. For
	 * example, a QQ value with an empty WeChat value shows the QQ row and open-QQ button and hides
	 * the WeChat row and copy button.
	 */
	public final void refreshServiceInfo() {
		servicePanel.setVisibility(View.GONE);
		OtherScatteredConfigInfo otherConfigInfo = ConfigStore.getInstance().getScatteredConfigInfo();
		if (otherConfigInfo == null || otherConfigInfo.getVipServiceConfigInfo() == null) {
			return;
		}
		// Kept in a field because the copy-WeChat and open-QQ handlers read it later; it is set
		// even when the panel then stays hidden.
		serviceConfig = ConfigStore.getInstance().getScatteredConfigInfo().getVipServiceConfigInfo();

		if (!TextUtils.isEmpty(serviceConfig.getServiceQq()) || !TextUtils.isEmpty(serviceConfig.getServiceWx())) {
			servicePanel.setVisibility(View.VISIBLE);
			serviceTipsText.setText(Html.fromHtml("" + serviceConfig.getServiceTips()));
			serviceNameText.setText(Html.fromHtml("" + serviceConfig.getServiceNickname()));
			// Gender 1 selects the male icon; any other value, including 0, selects the female
			// one.
			serviceIcon.setImageResource(serviceConfig.getServiceGender() == 1 ? ResIds.DrawableRes.ic_service_male : ResIds.DrawableRes.ic_service_female);
			boolean showQQ, showWX;
			showQQ = !TextUtils.isEmpty(serviceConfig.getServiceQq());
			showWX = !TextUtils.isEmpty(serviceConfig.getServiceWx());
			qqRow.setVisibility(showQQ ? View.VISIBLE : View.GONE);
			openQqButton.setVisibility(showQQ ? View.VISIBLE : View.GONE);
			wxRow.setVisibility(showWX ? View.VISIBLE : View.GONE);
			copyWxButton.setVisibility(showWX ? View.VISIBLE : View.GONE);
			qqText.setText(serviceConfig.getServiceQq());
			wxText.setText(serviceConfig.getServiceWx());
			// The default avatar drawable is passed for both fallback arguments, so it shows until
			// the avatar URL loads or when it fails.
			imageLoader.displayImage(serviceAvatarImage, ResIds.DrawableRes.ic_default_avatar, ResIds.DrawableRes.ic_default_avatar, serviceConfig.getServiceAvatar());
		}
	}

	@Override
	public void onClick(View view) {
		if (view == backText) {
			// The login screen is opened first; onBackPressed then logs the session out and closes
			// this screen.
			AppUtils.openLoginActivity(this, false);
			onBackPressed();
		} else if (view == introLink) {
			AltIntroInfo altIntroInfo = ConfigStore.getInstance().getAltIntroInfo();
			if (altIntroInfo != null && !TextUtils.isEmpty(altIntroInfo.getBrief())) {
				HtmlMessageDialog dialog = new HtmlMessageDialog(this, altIntroInfo.getBrief());
				dialog.setTextColor(getResources().getColor(ResIds.ColorRes.text_highlight));
				dialog.setTitleText("小号介绍");
				dialog.setPrimaryText("确定");
				dialog.setContentGravity(Gravity.LEFT);
				dialog.show();
			}
		} else if (view == addButton) {
			AltIntroInfo altIntroInfo = ConfigStore.getInstance().getAltIntroInfo();
			// With an upper limit of 3 and three rows shown, this toasts and opens no dialog. With
			// no AltIntroInfo there is no limit at all.
			if (altIntroInfo != null && subAccountAdapter.getItemCount() >= altIntroInfo.getUpperLimit()) {
				ToastUtil.show("小号数量已达上限");
				return;
			}
			AddSubAccountDialog dialog = new AddSubAccountDialog(this, new AddSubAccountDialog.OnAddSuccessListener() {
				@Override
				public void onSuccess(SubAccountInfo info) {
					// An empty adapter is filled through addDatas with a one-item list, while a
					// non-empty one appends the item; either way notifyDataSetChanged redraws the
					// list.
					if (subAccountAdapter.getItemCount() > 0) {
						subAccountAdapter.addData(info);
					} else {
						List<SubAccountInfo> list = new ArrayList<>();
						list.add(info);
						subAccountAdapter.addDatas(list);
					}
					subAccountAdapter.notifyDataSetChanged();
				}
			});
			dialog.show();
		} else if (view == copyWxButton) {
			// serviceConfig stays null until refreshServiceInfo has found a config, hence the
			// guard.
			if (serviceConfig != null && !TextUtils.isEmpty(serviceConfig.getServiceWx())) {
				AppUtils.copyToClipboard(serviceConfig.getServiceWx());
				ToastUtil.show("已复制微信号，请进入微信联系客服");
			}
		} else if (view == openQqButton) {
			if (serviceConfig != null && !TextUtils.isEmpty(serviceConfig.getServiceQq())) {
				AppUtils.openQq(serviceConfig.getServiceQq(), "");
			}
		} else if (view == closeButton) {
			// Only hides the panel; the next onNeedRefresh shows it again if a contact is
			// configured.
			servicePanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLoading() {
		loadingDialog.show();
	}

	@Override
	public void onSubAccountLoaded(SubAccountInfo info) {
		loadingDialog.dismiss();
		// The sub-account is stored only while logged in, but the success callback and broadcast
		// below fire either way.
		if (UserSession.isLoggedIn()) {
			UserSession.setSubAccount(info);
		}
		CallbackNotifier.notifyLoginSuccess(info.getCpUid(), info.getAppToken());
		BroadcastUtil.sendBroadcast(new Intent("com.brivivia.sdk.CHOOSE_SUBACCOUNT_SUCCESS"));
		// Closes through finish rather than onBackPressed, so a successful choice does not log the
		// session out.
		finish();
	}

	@Override
	public void onSubAccountFailed() {
		loadingDialog.dismiss();
	}

	@Override
	public void onNeedRefresh() {
		refreshServiceInfo();
	}

	@Override
	public void onBackPressed() {
		// Every back exit clears the session before the activity closes.
		UserSession.logout();
		super.onBackPressed();
	}
}
