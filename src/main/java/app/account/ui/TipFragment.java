/*
 * Holds a tip area whose visibility is left as laid out until showTips makes it visible with the
 * given text.
 */
package app.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import app.util.ResIds;

import com.brivivia.framework.base.BaseFragment;

public class TipFragment extends BaseFragment {

    public View tipLayout;
    public TextView tipText;

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.fragment_tip;
    }

    public static TipFragment newInstance() {

        return new TipFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tipLayout = view.findViewById(ResIds.IdRes.layout_tips);
        tipText = view.findViewById(ResIds.IdRes.tv_tips);
    }

    /**
     * Needs the views found in onViewCreated, since before that both fields are null. Repeated
     * calls replace the text.
     */
    public void showTips(String tips) {

        tipLayout.setVisibility(View.VISIBLE);
        tipText.setText(tips);
    }
}
