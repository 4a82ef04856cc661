/*
 * A tab that shows only the inherited title, with no count or badge.
 */
package app.tabs.ui;

import android.content.Context;

public class PlainTab extends TabItemView {

    public PlainTab(Context context, CharSequence text) {
        super(context, text);
    }

}
