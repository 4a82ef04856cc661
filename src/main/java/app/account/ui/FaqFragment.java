/*
 * Shows the FAQ list by plugging a FaqPresenter, a FaqAdapter and the FAQ list layout into the
 * shared ListFragment, which drives loading and display; this class only wires those three pieces
 * together.
 */
package app.account.ui;

import android.support.v4.app.Fragment;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.FaqInfo;

import app.list.adapter.FaqAdapter;
import app.presenter.FaqPresenter;
import app.ui.common.ListFragment;
import app.util.ResIds;

public class FaqFragment extends ListFragment<FaqPresenter, FaqInfo> implements FaqPresenter.FaqView {
    public static Fragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public FaqPresenter initPresenter() {
        return new FaqPresenter(this);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new FaqAdapter();
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.fragment_faq_list;
    }
}
