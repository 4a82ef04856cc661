/*
 * Lists saved accounts. Each row shows either the bound phone number or the user name, depending
 * on loginType, with a delete icon and a divider between rows. Delete taps are forwarded to an
 * optional OnDeleteUserListener with the row's position and item.
 */
package app.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.user.UserInfo;

import app.util.ResIds;

public class UserAdapter extends BaseRecyclerAdapter<UserInfo, UserAdapter.UserViewHolder> {
    /**
     * A value of 1 selects the bound phone number; any other value selects the user name.
     */
    public int loginType;

    public UserAdapter(int loginType) {
        this.loginType = loginType;
    }

    public interface OnDeleteUserListener {
        void onDeleteUser(int pos, UserInfo userInfo);
    }

    public OnDeleteUserListener deleteListener;

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(ResIds.LayoutRes.itemUser, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // The last row hides its divider; all other rows show it.
        holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        UserInfo userInfo = getDataAtIndex(position);
        // When the item is null, the holder's text and delete handler stay as they were last
        // bound.
        if (userInfo != null) {
            // Concatenating with an empty string turns a null value into the text "null" instead
            // of throwing.
            holder.valueText.setText("" + (loginType == 1 ? userInfo.getBindPhoneNum() : userInfo.getUserName()));
            // The click reports the position recorded at bind time. The item passed to the
            // listener is looked up again at that position when the icon is tapped.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    // Taps are ignored when no listener has been set.
                    if (deleteListener != null) {
                        deleteListener.onDeleteUser(pos, getDataAtIndex(pos));
                    }
                }
            });
        }
    }

    public void setDeleteListener(OnDeleteUserListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView valueText;
        public ImageView deleteButton;
        public View divider;

        public UserViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(ResIds.IdRes.tvAccount);
            deleteButton = itemView.findViewById(ResIds.IdRes.ivDelete);
            divider = itemView.findViewById(ResIds.IdRes.viewDivider);
        }
    }
}
