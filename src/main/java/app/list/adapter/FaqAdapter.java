/*
 * Lists FAQ entries as question rows whose HTML answers expand and collapse when the question area
 * is tapped. Bind stores the holder as the container's tag, so one shared listener can reach the
 * tapped row's answer and arrow. Because each bind collapses the row, expansion is not kept once a
 * row is rebound.
 */
package app.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.SdkContext;
import app.util.ResIds;

import com.brivivia.framework.base.BaseRecyclerAdapter;
import com.brivivia.sdk.common.entity.FaqInfo;

public class FaqAdapter extends BaseRecyclerAdapter<FaqInfo, FaqAdapter.FaqHolder> {
    /**
     * Shared by all rows, so it finds the row through the tag holding its holder.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FaqHolder faqHolder = (FaqHolder) v.getTag();
            // Toggles from the answer's current visibility and swaps the arrow to match, so the
            // two always agree.
            if (faqHolder.tvAnswer.getVisibility() == View.VISIBLE) {
                faqHolder.tvAnswer.setVisibility(View.GONE);
                faqHolder.arrowIcon.setImageResource(ResIds.DrawableRes.ic_arrow_collapsed);
            } else {
                faqHolder.tvAnswer.setVisibility(View.VISIBLE);
                faqHolder.arrowIcon.setImageResource(ResIds.DrawableRes.ic_arrow_expanded);
            }

        }
    };

    @Override
    public FaqHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the app-wide context, not the parent's context.
        LayoutInflater inflater = LayoutInflater.from(SdkContext.getAppContext());
        View itemView = inflater.inflate(ResIds.LayoutRes.item_faq, parent, false);

        return new FaqHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FaqHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        FaqInfo faqInfo = getDataAtIndex(position);

        holder.tvQuestion.setText(faqInfo.getTitle());
        // The answer content is parsed as HTML, so its markup is rendered rather than shown as
        // text.
        holder.tvAnswer.setText(Html.fromHtml(faqInfo.getContent()));

        // The holder must be stored as the tag before any tap, since the listener casts the tag
        // straight to FaqHolder.
        holder.container.setTag(holder);
        holder.container.setOnClickListener(toggleListener);

        // 每次绑定时重置为收起状态
        holder.tvAnswer.setVisibility(View.GONE);
        holder.arrowIcon.setImageResource(ResIds.DrawableRes.ic_arrow_collapsed);
    }

    public static class FaqHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView tvQuestion;
        ImageView arrowIcon;
        TextView tvAnswer;

        public FaqHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ResIds.IdRes.layout_question);
            tvQuestion = itemView.findViewById(ResIds.IdRes.tv_question);
            arrowIcon = itemView.findViewById(ResIds.IdRes.iv_arrow);
            tvAnswer = itemView.findViewById(ResIds.IdRes.tv_answer);
        }
    }
}
