/*
 * Fragment base that inflates its view from getLayoutResId and offers toast and keyboard-hiding
 * helpers.
 */
package com.brivivia.framework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brivivia.framework.utils.ToastUtil;

// Fragment 基类：以 getLayoutResId() 布局为视图
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutResId() == 0) {
            // With 0 the view is left to Fragment's own onCreateView.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the returned view to container;
        // attaching it here would add it a second time.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    public abstract int getLayoutResId();

    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    public void hideSoftInput(Activity activity) {
        // activity may be null, e.g. from getActivity() once the fragment is detached; then, or
        // when nothing is focused, nothing happens.
        View focus = activity != null ? activity.getCurrentFocus() : null;
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
