/*
 * Shows message titles as tappable HTML text rows, giving the last row its own background. Rows
 * whose entry has JumpInfo carry it as the text view's tag and hand clicks to the listener given
 * to the constructor. The Activity is taken from the first parent's context and reused for
 * inflation.
 */
package app.list.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.ResIds;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.JumpInfo;
import com.brivivia.sdk.common.entity.MsgButtonInfo;

public class MsgButtonAdapter extends BaseRecyclerAdapter<MsgButtonInfo, MsgButtonAdapter.MsgButtonHolder> {
    /**
     * Set once by casting the first parent's context, so the list must be hosted in an Activity
     * context.
     */
    private Activity activity;
    /**
     * Receives clicks on rows with jump info; the clicked view's tag is that row's JumpInfo.
     */
    private View.OnClickListener clickListener;

    public MsgButtonAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public MsgButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (activity == null) {
            activity = (Activity) parent.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(ResIds.LayoutRes.item_msg_button, parent, false);

        return new MsgButtonHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MsgButtonHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Picked from the position on every bind, because a reused holder may earlier have been
        // the last row.
        holder.tvMessage.setBackgroundResource(position == getItemCount() - 1 ? ResIds.DrawableRes.bg_msg_button_last : ResIds.DrawableRes.bg_msg_button);

        MsgButtonInfo msgButtonInfo = getDataAtIndex(position);

        // Titles are parsed as HTML, so their markup is rendered.
        holder.tvMessage.setText(Html.fromHtml(msgButtonInfo.getTitle()));
        JumpInfo jumpInfo = msgButtonInfo.getJumpInfo();
        // Only entries with jump info get a tag and a click listener; other rows are not wired
        // here.
        if (jumpInfo != null) {
            holder.tvMessage.setTag(jumpInfo);
            holder.tvMessage.setOnClickListener(clickListener);
        }
    }

    public static class MsgButtonHolder extends RecyclerView.ViewHolder {
        TextView tvMessage;

        public MsgButtonHolder(View itemView) {
            super(itemView);

            tvMessage = itemView.findViewById(ResIds.IdRes.tv_message);
        }
    }
}
