/*
 * Base FragmentActivity that sets its content view from getLayoutResId in onCreate and offers
 * toast and keyboard-hiding helpers.
 */
package com.brivivia.framework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brivivia.framework.utils.ToastUtil;

// Activity 基类：以 getLayoutResId() 为内容布局（0 表示子类自行设置）
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResId is called inside super.onCreate, before any subclass code that follows
        // its own super.onCreate call, so it must not depend on fields set there.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
    }

    public abstract int getLayoutResId();

    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    public void hideSoftInput(Context context) {
        // Only an Activity has a focused view to look up; any other Context, or no focused view,
        // leaves the keyboard as it is.
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
