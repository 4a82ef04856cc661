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

/**
 * Adapter for message rows. A row shows either a nested list of buttons or a single jump button,
 * never both.
 */
public class MessageAdapter extends BaseRecyclerAdapter<MessageInfo, MessageAdapter.MessageViewHolder> {
    public Activity activity;
    public View.OnClickListener clickListener;

    /**
     * One listener serves the nested button rows and the jump button. On the jump button it
     * receives a JumpInfo through the view tag.
     */
    public MessageAdapter(View.OnClickListener listener) {
        clickListener = listener;
        imageLoader = new ImageLoader();
    }

    public ImageLoader imageLoader;

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured once from the first parent and reused for inflation and for the nested layout
        // manager. The cast requires the list to be hosted in an Activity.
        if (activity == null) {
            activity = (Activity) parent.getContext();
        }

        return new MessageViewHolder(LayoutInflater.from(activity)
                .inflate(ResIds.LayoutRes.itemMessage, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ChlConfInfo infoBean = ConfigStore.getInstance().getChlConfInfo();
        // The header icon comes from channel config, not from the message. With no configured URL,
        // the default drawable is set explicitly so a recycled row does not keep an earlier image.
        if (infoBean != null && !TextUtils.isEmpty(infoBean.getMsgHeaderIcon())) {
            String imgUrl = infoBean.getMsgHeaderIcon();
            imageLoader.displayImage(MessageViewHolder.getIcon(holder), ResIds.DrawableRes.defaultMessageIcon, ResIds.DrawableRes.defaultMessageIcon, imgUrl);
        } else {
            MessageViewHolder.getIcon(holder).setImageResource(ResIds.DrawableRes.defaultMessageIcon);
        }

        MessageInfo messageInfo = getDataAtIndex(position);
        MessageViewHolder.getTitle(holder).setText(messageInfo.getTitle());
        MessageViewHolder.getSubtitle(holder).setText(messageInfo.getTimeStr());
        if (!TextUtils.isEmpty(messageInfo.getContent())) {
            MessageViewHolder.getContentText(holder).setText(Html.fromHtml(messageInfo.getContent()));
        } else {
            MessageViewHolder.getContentText(holder).setText("");
        }

        List<MsgButtonInfo> buttonArray = messageInfo.getButtons();
        MessageViewHolder.getButtonList(holder).setVisibility(
                buttonArray == null || buttonArray.size() == 0 ? View.GONE : View.VISIBLE);

        // The nested adapter is created once per holder and stays attached to its RecyclerView.
        // Later binds reuse it and only replace its data.
        MsgButtonAdapter msgButtonAdapter = (MsgButtonAdapter) MessageViewHolder.getButtonList(holder).getAdapter();
        if (msgButtonAdapter == null) {
            msgButtonAdapter = new MsgButtonAdapter(clickListener);
            MessageViewHolder.getButtonList(holder).setLayoutManager(new LinearLayoutManager(activity));
            MessageViewHolder.getButtonList(holder).setHasFixedSize(false);
            // Keeps the inner list from scrolling on its own inside the outer list.
            MessageViewHolder.getButtonList(holder).setNestedScrollingEnabled(false);
            MessageViewHolder.getButtonList(holder).setAdapter(msgButtonAdapter);
        }
        // Clearing before adding keeps buttons from a message previously bound to this holder from
        // lingering.
        msgButtonAdapter.clearDatas();
        msgButtonAdapter.addDatas(buttonArray);
        msgButtonAdapter.notifyDataSetChanged();

        JumpInfo jumpInfo = messageInfo.getJumpInfo();
        // This depends on the visibility set above. The jump button appears only when the button
        // list is hidden, so this check must stay after that assignment.
        if(MessageViewHolder.getButtonList(holder).getVisibility() == View.GONE && jumpInfo != null) {
            MessageViewHolder.getJumpContainer(holder).setVisibility(View.VISIBLE);
            MessageViewHolder.getJumpButton(holder).setVisibility(View.VISIBLE);
            MessageViewHolder.getJumpButton(holder).setTag(jumpInfo);
            MessageViewHolder.getJumpButton(holder).setOnClickListener(clickListener);
            if (!TextUtils.isEmpty(messageInfo.getJumpText())) {
                MessageViewHolder.getJumpButton(holder).setText(Html.fromHtml(messageInfo.getJumpText()));
            } else {
                // A fixed fallback label, used when the message supplies no jump text.
                MessageViewHolder.getJumpButton(holder).setText("点击查看");
            }
        } else {
            MessageViewHolder.getJumpContainer(holder).setVisibility(View.GONE);
            MessageViewHolder.getJumpButton(holder).setVisibility(View.GONE);
        }

    }

    /**
     * Caches the row's child views once per holder. The static getters just return the fields.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public LinkTextView contentText;
        public View jumpContainer;
        public TextView jumpButton;
        public RecyclerView buttonList;

        public static ImageView getIcon(MessageViewHolder holder) {
            return holder.icon;
        }

        public static TextView getTitle(MessageViewHolder holder) {
            return holder.title;
        }

        public static TextView getSubtitle(MessageViewHolder holder) {
            return holder.subtitle;
        }

        public static LinkTextView getContentText(MessageViewHolder holder) {
            return holder.contentText;
        }

        public static RecyclerView getButtonList(MessageViewHolder holder) {
            return holder.buttonList;
        }

        public static View getJumpContainer(MessageViewHolder holder) {
            return holder.jumpContainer;
        }

        public static TextView getJumpButton(MessageViewHolder holder) {
            return holder.jumpButton;
        }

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
