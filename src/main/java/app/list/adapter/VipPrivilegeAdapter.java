/*
 * Lists VIP privileges, each with a remotely loaded icon and an HTML-rendered title and
 * description. A row whose item is null is left showing whatever the holder last showed.
 */
package app.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.VipPrivilegeInfo;

import app.util.ImageLoader;
import app.util.ResIds;

public class VipPrivilegeAdapter extends BaseRecyclerAdapter<VipPrivilegeInfo, VipPrivilegeAdapter.VipPrivilegeViewHolder> {
    public ImageLoader imageLoader;

    @Override
    public VipPrivilegeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new loader is made for each created holder and replaces the shared field; every bind
        // uses the most recent one.
        imageLoader = new ImageLoader();
        return new VipPrivilegeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(ResIds.LayoutRes.itemVipPrivilege, parent, false));
    }

    @Override
    public void onBindViewHolder(VipPrivilegeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VipPrivilegeInfo itemData = getDataAtIndex(position);
        if (itemData != null) {
            // The default icon serves as both the placeholder and the error image.
            imageLoader.displayImage(holder.iconImage, ResIds.DrawableRes.defaultIcon, ResIds.DrawableRes.defaultIcon, itemData.getIcon());
            // Prefixing an empty string turns a null title or description into the text "null"
            // before HTML parsing.
            holder.titleText.setText(Html.fromHtml("" + itemData.getTitle()));
            holder.descText.setText(Html.fromHtml("" + itemData.getDescription()));
        }
    }

    public static class VipPrivilegeViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public TextView titleText;
        public TextView descText;

        public VipPrivilegeViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(ResIds.IdRes.ivIcon);
            titleText = itemView.findViewById(ResIds.IdRes.tvTitle);
            descText = itemView.findViewById(ResIds.IdRes.tvDesc);
        }
    }
}
