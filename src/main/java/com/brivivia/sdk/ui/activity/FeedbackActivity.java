/*
 * Collects feedback text and a contact value and hands both to FeedbackPresenter when submit is
 * tapped. The presenter drives the screen through FeedbackView: showLoading covers the scroll
 * view, onSubmitSuccess hides it, toasts and closes, and onSubmitFailed hides it and leaves the
 * form open for another try.
 */
package com.brivivia.sdk.ui.activity;

import app.floatview.JumpHelper;
import app.floatview.LoadingHelper;
import app.presenter.FeedbackPresenter;
import app.util.ResIds;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.brivivia.sdk.common.base.BaseTitleActivity;

public class FeedbackActivity extends BaseTitleActivity<FeedbackPresenter>
		implements FeedbackPresenter.FeedbackView, View.OnClickListener {
	public EditText contentInput, contactInput;
	public Button submitButton;
	public ScrollView scrollView;
	public LoadingHelper loadingHelper;

	@Override
	public int getLayoutResId() {
		return ResIds.LayoutRes.activity_feedback;
	}

	@Override
	public FeedbackPresenter initPresenter() {
		return new FeedbackPresenter(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(ResIds.StringIds.feedback_title));
		setActionView(ResIds.IdRes.btn_title_service, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpHelper.openServiceCenter();
			}
		});
		initViews();
	}

	public final void initViews() {
		scrollView = findViewById(ResIds.IdRes.scroll_view);
		contentInput = findViewById(ResIds.IdRes.et_content);
		contactInput = findViewById(ResIds.IdRes.et_contact);
		submitButton = findViewById(ResIds.IdRes.btn_submit);
		submitButton.setOnClickListener(this);
		// The loading overlay is tied to the scroll view, so it covers the form rather than the
		// title bar.
		loadingHelper = new LoadingHelper(scrollView);
	}

	@Override
	public void showLoading() {
		loadingHelper.showLoading();
	}

	@Override
	public void onSubmitSuccess() {
		loadingHelper.hide();
		showToast("提交成功");
		finish();
	}

	@Override
	public void onSubmitFailed() {
		loadingHelper.hide();
	}

	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			// The presenter takes the contact first and the content second, and both are passed
			// untrimmed; any validation is left to the presenter.
			mPresenter.submitFeedback(contactInput.getText().toString(), contentInput.getText().toString());
		}
	}
}
