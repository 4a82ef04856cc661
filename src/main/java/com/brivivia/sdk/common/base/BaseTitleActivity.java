/*
 * Base for screens with a top bar. After super.onCreate it finds the toolbar, back button and
 * title text by id and enables the back button. Back clicks go to onBackClicked, which by default
 * finishes the activity. The setters null-check their views, so a layout lacking them does not
 * break them.
 */
package com.brivivia.sdk.common.base;

import app.util.ResIds;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivia.framework.base.BasePresenter;
import com.brivivia.sdk.ui.widget.button.AlphaImageView;
import com.brivivia.sdk.ui.widget.swipeback.SwipeBackActivity;

/**
 * 带顶部栏的界面基类
 */
public abstract class BaseTitleActivity<P extends BasePresenter> extends SwipeBackActivity<P> {

    // 顶部栏
    public ViewGroup toolbar;

    // 返回键
    public AlphaImageView backButton;

    // 头部栏文字
    public TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleViews();
    }

    /**
     * Marked final so subclasses can't replace the lookup. A missing id leaves its field null, and
     * the related setter then does nothing.
     */
    public final void initTitleViews() {
        toolbar = findViewById(ResIds.IdRes.layout_toolbar);
        backButton = findViewById(ResIds.IdRes.btn_back);
        titleText = findViewById(ResIds.IdRes.tv_toolbar_title);

        setBackEnabled(true);
    }

    /**
     * 设置标题栏文字
     */
    public void setTitleText(String title) {
        // A null or empty title hides the title view rather than showing blank text.
        if (titleText != null) {
            if (!TextUtils.isEmpty(title)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(title);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置返回按钮是否可用
     */
    public void setBackEnabled(boolean backEnabled) {
        setBackButton(backEnabled, 0);
    }

    /**
     * A drawableId of 0 keeps the current icon. Disabling hides the button but leaves any earlier
     * click listener attached.
     */
    public void setBackButton(boolean enabled, int drawableId) {
        if (backButton != null) {
            if (enabled) {
                if (drawableId != 0) {
                    backButton.setImageResource(drawableId);
                }
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(backClickListener);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Routes clicks to onBackClicked, so overriding that method changes what back does.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackClicked();
        }
    };

    public void onBackClicked() {
        finish();
    }

    public void setActionView(int resId, View.OnClickListener onClicklistener) {
        setActionView(resId, "", onClicklistener);
    }

    /**
     * The view is looked up by resId across the whole activity. Text is set only on a TextView and
     * only when non-empty, so the two-argument form leaves existing text alone.
     */
    public void setActionView(int resId, String actionText, View.OnClickListener onClicklistener) {
        View actionView = findViewById(resId);
        if (actionView != null) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(onClicklistener);
            if (!TextUtils.isEmpty(actionText)) {
                if ((actionView instanceof TextView)) {
                    ((TextView) actionView).setText(actionText);
                }
            }
        }
    }
}
