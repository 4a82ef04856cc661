/*
 * Binds compact message rows that show the time, HTML-rendered content and, when the message has a
 * JumpInfo, a jump button. The listener passed in is attached to each visible jump button, and the
 * JumpInfo is stored as the button's tag for the listener to read.
 */
package app.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.JumpInfo;
import com.brivivia.sdk.common.entity.MessageInfo;
import com.brivivia.sdk.ui.widget.LinkTextView;

import app.config.SdkContext;
import app.util.ResIds;

public class SimpleMessageAdapter extends BaseRecyclerAdapter<MessageInfo, SimpleMessageAdapter.SimpleMessageViewHolder> {
    public View.OnClickListener clickListener;

    public SimpleMessageAdapter(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public SimpleMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context from SdkContext rather than the parent's context.
        return new SimpleMessageViewHolder(LayoutInflater.from(SdkContext.getAppContext())
                .inflate(ResIds.LayoutRes.itemSimpleMessage, parent, false));
    }

    @Override
    public void onBindViewHolder(SimpleMessageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        MessageInfo messageInfo = getDataAtIndex(position);
        holder.timeText.setText(messageInfo.getTimeStr());
        // Empty or null content clears the text, so a recycled row does not keep the previous
        // message's content.
        if (!TextUtils.isEmpty(messageInfo.getContent())) {
            holder.contentText.setText(Html.fromHtml(messageInfo.getContent()));
        } else {
            holder.contentText.setText("");
        }

        JumpInfo jumpInfo = messageInfo.getJumpInfo();
        // Unlike the full message row, the jump button here depends only on the JumpInfo, not on
        // whether the message has buttons.
        if (jumpInfo != null) {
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
            // Both views are hidden explicitly because a recycled holder may still show them.
            holder.jumpContainer.setVisibility(View.GONE);
            holder.jumpButton.setVisibility(View.GONE);
        }
    }

    public static class SimpleMessageViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public LinkTextView contentText;
        public View jumpContainer;
        public TextView jumpButton;

        public SimpleMessageViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(ResIds.IdRes.tvTime);
            contentText = itemView.findViewById(ResIds.IdRes.tvContent);
            jumpContainer = itemView.findViewById(ResIds.IdRes.layoutJump);
            jumpButton = itemView.findViewById(ResIds.IdRes.btnJump);
        }
    }
}
