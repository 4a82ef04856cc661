/*
 * Shows the user's gift packs in a list and handles taps on each row. The click listener given to
 * GiftAdapter reads the row's GiftInfo from the tapped view's tag. Claimed packs copy their code
 * to the clipboard, and available ones ask GiftPresenter for details. onGiftDetailLoaded then
 * writes the result back into the list and shows the code in a dialog.
 */
package com.brivivia.sdk.ui.activity;

import app.user.UserSession;
import app.util.AppUtils;
import app.presenter.GiftPresenter;
import app.list.adapter.GiftAdapter;
import app.payment.dialog.GiftCodeDialog;

import android.view.View;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.base.BaseListActivity;
import com.brivivia.sdk.common.entity.GiftInfo;

/**
 * 我的礼包列表
 */
public class MyGiftListActivity extends BaseListActivity<GiftPresenter, GiftInfo> implements GiftPresenter.GiftView {

    @Override
    public void initListViews() {
        super.initListViews();
        setTitleText("礼包");
    }

    @Override
    public GiftPresenter initPresenter() {
        return new GiftPresenter(this);
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new GiftAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftInfo record = (GiftInfo) v.getTag();
                if (record != null) {
                    // Taps on rows in any other state, or on views with no tag, are ignored. An
                    // available row needs a logged-in session before the detail request is sent.
                    if (record.getState() == GiftInfo.STATE_GOT) {
                        AppUtils.copyToClipboard(record.getGiftCode());
                        ToastUtil.show("已复制");
                    } else if (record.getState() == GiftInfo.STATE_AVAILABLE) {
                        if (UserSession.isLoggedIn()) {
                            if (mPresenter != null) {
                                mPresenter.requestGiftDetail(record.getId());
                            }
                        } else {
                            onLoginRequired();
                        }
                    }
                }
            }
        });
    }

    public void onLoginRequired() {
    }

    @Override
    public void onGiftDetailLoaded(GiftInfo entity) {
        if (entity != null) {
            // The row is located by the entity's id rather than by a position, and then the whole
            // list is redrawn. A null entity leaves both the list and the dialog untouched.
            adapter.updateData(adapter.getIndexById(entity.getId()), entity);
            adapter.notifyDataSetChanged();
            new GiftCodeDialog(this, entity.getGiftCode(), entity.getMethod()).show();
        }
    }

}
