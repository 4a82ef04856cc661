/*
 * A Dialog whose presenter lives only while the dialog is shown: show creates it through
 * createPresenter and calls onCreate, and dismiss calls onDestroy before closing. Each show builds
 * a new presenter, and with the default null none is used.
 */
package app.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.brivivia.framework.base.BasePresenter;

/**
 * 带 Presenter 的 Dialog
 *
 */
public abstract class PresenterDialog<P extends BasePresenter> extends Dialog {

    public P presenter;

    public PresenterDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public P createPresenter() {
        return null;
    }

    @Override
    public void show() {
        super.show();
        presenter = createPresenter();
        if (presenter != null) {
            presenter.onCreate();
        }
    }
    
    @Override
    public void dismiss() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.dismiss();
    }
}
