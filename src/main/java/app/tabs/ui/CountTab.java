/*
 * Shows a count in parentheses beside the inherited title, so 5 becomes "(5)", in a TextView
 * styled by tabCountStyle that is created on the first setCounts call.
 */
package app.tabs.ui;

import android.content.Context;
import android.widget.TextView;

import app.util.ResIds;

public class CountTab extends TabItemView {

    public TextView countView;

    public CountTab(Context context, CharSequence text, int counts) {
        super(context, text);
        if (counts > 0)
            setCounts(counts);
    }

    public void setCounts(int counts) {
        if (countView == null) {
            countView = new TextView(getContext(), null, ResIds.StyleRes.tabCountStyle);
            this.addView(countView);
        }
        // Zero or negative counts hide the view rather than show "(0)". hideCount and showCount
        // need countView to exist, so they must follow a first setCounts.
        if (counts > 0) {
            showCount();
            countView.setText("(" + counts + ")");
        } else {
            hideCount();
        }
    }

    public final void hideCount() {
        countView.setVisibility(GONE);
    }

    public final void showCount() {
        countView.setVisibility(VISIBLE);
    }
}
