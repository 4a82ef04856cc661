/*
 * Shows a list of user accounts in a popup and passes row events to one listener. The constructor
 * inflates the layout and sets up a UserAdapter whose item clicks and delete taps call back into
 * this popup. setAccounts loads the data and sizes the popup. onItemClicked and onDeleteUser only
 * forward their events to the AccountOperateListener set through setOnAccountsOperateListener.
 */
package app.payment.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.list.adapter.UserAdapter;
import app.util.DeviceInfo;
import app.util.ResIds;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号列表浮窗
 */
public class AccountListPopup extends PopupWindow implements BaseRecyclerAdapter.OnItemClickListener<UserInfo>, UserAdapter.OnDeleteUserListener {

    /**
     * Starts empty. setAccounts replaces it rather than merging into it, and a null argument there
     * keeps the current list.
     */
    public List<UserInfo> accounts = new ArrayList<>();  //数据源
    public RecyclerView recyclerView;  //列表
    public AccountOperateListener listener;
    public UserAdapter adapter;

    public AccountListPopup(Activity activity, int type) {
        View view = LayoutInflater.from(activity).inflate(ResIds.layout.dialog_account_lists, null, false);
        recyclerView = view.findViewById(ResIds.id.recyclerview_accounts);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // 适配器
        adapter = new UserAdapter(type);
        adapter.setItemClickListener(this);
        adapter.setDeleteListener(this);
        recyclerView.setAdapter(adapter);
        setContentView(view);
        setFocusable(true);
        // 点击外部消失
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches dismiss the popup because a non-null background is also set, here a
        // transparent one.
        setOutsideTouchable(true);
        setTouchable(true);
    }

    //设置账号数据
    public void setAccounts(List<UserInfo> accounts) {
        if (accounts != null) {
            this.accounts = accounts;
        }
        // The adapter is cleared and refilled from this.accounts, so calling with null shows the
        // list already held again.
        adapter.clearDatas();
        adapter.addDatas(this.accounts);
        // More than five accounts fix the height at 170dp, and five or fewer wrap their content.
        // For example, 6 accounts give 170dp and 5 give WRAP_CONTENT.
        int height = this.accounts.size() > 5 ? DeviceInfo.dpToPx(170.0F) : ViewGroup.LayoutParams.WRAP_CONTENT;
        setHeight(height);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(int position, UserInfo userInfo) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            listener.onAccountClick(position, userInfo);
        }
    }

    //移除账户删除事件
    @Override
    public void onDeleteUser(int position, UserInfo userInfo) {
        // This method only forwards the event. It does not touch accounts or the adapter itself,
        // so any removal from the list has to come from the listener, for example by calling
        // setAccounts again.
        if (listener != null) {
            listener.onAccountAction(position, userInfo);
        }
    }

    public void setOnAccountsOperateListener(AccountOperateListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the adapter position and that row's UserInfo.
     */
    public interface AccountOperateListener {
        //点击账号事件
        void onAccountClick(int position, UserInfo userInfo);
        //移除账户删除事件
        void onAccountAction(int position, UserInfo userInfo);
    }
}
