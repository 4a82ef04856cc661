/*
 * Binds message rows. Each row shows a header icon taken from the channel config, or a default
 * drawable, plus the title, the time, HTML-rendered content, and either a nested list of message
 * buttons or a single jump button. Each holder's nested list gets its own MsgButtonAdapter once
 * and is refilled on every bind. The click listener passed in goes to both the nested button
 * adapter and the jump button, so one handler serves every action in the list. The jump button
 * carries its JumpInfo as its view tag.
 */
package app.list.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.ChlConfInfo;
import com.brivivia.sdk.common.entity.JumpInfo;
import com.brivivia.sdk.common.entity.MessageInfo;
import com.brivivia.sdk.common.entity.MsgButtonInfo;
import com.brivivia.sdk.ui.widget.LinkTextView;

import app.config.ConfigStore;
import app.util.ImageLoader;
import app.util.ResIds;

import java.util.List;

public class MessageAdapter extends BaseRecyclerAdapter<MessageInfo, MessageAdapter.MessageViewHolder> {
    /**
     * Taken from the first parent's context in onCreateViewHolder and reused for inflation and for
     * the nested list's layout manager.
     */
    public Activity activity;
    public View.OnClickListener clickListener;

    public MessageAdapter(View.OnClickListener listener) {
        clickListener = listener;
        imageLoader = new ImageLoader();
    }

    public ImageLoader imageLoader;

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the RecyclerView to be hosted in an Activity context.
        if (activity == null) {
            activity = (Activity) parent.getContext();
        }

        return new MessageViewHolder(LayoutInflater.from(activity)
                .inflate(ResIds.LayoutRes.itemMessage, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The config is read on every bind, so a changed header icon shows on rows bound after the
        // change. A null config or an empty icon URL falls back to the default drawable.
        ChlConfInfo infoBean = ConfigStore.getInstance().getChlConfInfo();
        if (infoBean != null && !TextUtils.isEmpty(infoBean.getMsgHeaderIcon())) {
            String imgUrl = infoBean.getMsgHeaderIcon();
            // The default drawable serves as both the placeholder and the error image.
            imageLoader.displayImage(holder.icon, ResIds.DrawableRes.defaultMessageIcon, ResIds.DrawableRes.defaultMessageIcon, imgUrl);
        } else {
            holder.icon.setImageResource(ResIds.DrawableRes.defaultMessageIcon);
        }

        MessageInfo messageInfo = getDataAtIndex(position);
        holder.title.setText(messageInfo.getTitle());
        holder.subtitle.setText(messageInfo.getTimeStr());
        if (!TextUtils.isEmpty(messageInfo.getContent())) {
            holder.contentText.setText(Html.fromHtml(messageInfo.getContent()));
        } else {
            holder.contentText.setText("");
        }

        List<MsgButtonInfo> buttonArray = messageInfo.getButtons();
        // A null button list and an empty one both hide the nested list. This visibility also
        // decides below whether the jump button may show.
        holder.buttonList.setVisibility(
                buttonArray == null || buttonArray.size() == 0 ? View.GONE : View.VISIBLE);

        MsgButtonAdapter msgButtonAdapter = (MsgButtonAdapter) holder.buttonList.getAdapter();
        // A recycled holder already has its adapter, so the layout manager and adapter setup run
        // once per holder. Nested scrolling is turned off so the inner list does not scroll on its
        // own inside the outer list.
        if (msgButtonAdapter == null) {
            msgButtonAdapter = new MsgButtonAdapter(clickListener);
            holder.buttonList.setLayoutManager(new LinearLayoutManager(activity));
            holder.buttonList.setHasFixedSize(false);
            holder.buttonList.setNestedScrollingEnabled(false);
            holder.buttonList.setAdapter(msgButtonAdapter);
        }
        // Clearing first stops the buttons of the holder's previous message from staying in the
        // list.
        msgButtonAdapter.clearDatas();
        msgButtonAdapter.addDatas(buttonArray);
        msgButtonAdapter.notifyDataSetChanged();

        JumpInfo jumpInfo = messageInfo.getJumpInfo();
        // The jump button shows only when the message has no buttons and has a JumpInfo. For
        // example, a message with two buttons and a JumpInfo shows only the two buttons.
        if(holder.buttonList.getVisibility() == View.GONE && jumpInfo != null) {
            holder.jumpContainer.setVisibility(View.VISIBLE);
            holder.jumpButton.setVisibility(View.VISIBLE);
            holder.jumpButton.setTag(jumpInfo);
            holder.jumpButton.setOnClickListener(clickListener);
            // HTML jump text is rendered when present; otherwise a fixed default label is shown.
            if (!TextUtils.isEmpty(messageInfo.getJumpText())) {
                holder.jumpButton.setText(Html.fromHtml(messageInfo.getJumpText()));
            } else {
                holder.jumpButton.setText("点击查看");
            }
        } else {
            // Both views are hidden explicitly because a recycled holder may still show them from
            // an earlier row.
            holder.jumpContainer.setVisibility(View.GONE);
            holder.jumpButton.setVisibility(View.GONE);
        }

    }

    /**
     * Caches the row's child views once per holder.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public LinkTextView contentText;
        public View jumpContainer;
        public TextView jumpButton;
        public RecyclerView buttonList;

        public MessageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResIds.IdRes.ivMessageIcon);
            title = itemView.findViewById(ResIds.IdRes.tvName);
            subtitle = itemView.findViewById(ResIds.IdRes.tvTime);
            contentText = itemView.findViewById(ResIds.IdRes.tvContent);
            jumpContainer = itemView.findViewById(ResIds.IdRes.layoutJump);
            jumpButton = itemView.findViewById(ResIds.IdRes.btnJump);
            buttonList = itemView.findViewById(ResIds.IdRes.rvButtons);
        }
    }
}
