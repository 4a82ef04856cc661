/*
 * Shows a title with a red rounded badge after it that displays a count, capping the text at
 * "99+". The badge TextView is created on the first setCounts call and appended after the
 * inherited title. The constructor calls setCounts only for a positive count, so hideBadge and
 * showBadge need a prior setCounts call, because badgeView stays null until then.
 */
package app.tabs.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.sdk.R;

import app.util.DeviceInfo;

public class BadgeTab extends TabItemView {

    public TextView badgeView;

    public BadgeTab(Context context, CharSequence text, int counts) {
        super(context, text);
        if (counts > 0)
            setCounts(counts);
    }

    public void setCounts(int counts) {
        // The badge view is built and styled once, then reused, so later calls change only its
        // text and visibility.
        if (badgeView == null) {
            badgeView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    DeviceInfo.dpToPx(13.0F));
            params.setMargins(0, 0, 0, DeviceInfo.dpToPx(7.0F));
            badgeView.setLayoutParams(params);
            badgeView.setBackgroundResource(R.drawable.ppx_shape_round_red);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setPadding(DeviceInfo.dpToPx(4.0F), DeviceInfo.dpToPx(1.0F), DeviceInfo.dpToPx(4.0F), 0);
            badgeView.setTextColor(getResources().getColor(R.color.ppx_text_white));
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0F);
            badgeView.setIncludeFontPadding(false);
            addView(badgeView);
        }
        if (counts > 0) {
            showBadge();
            String showNumText = String.valueOf(counts);
            // Counts above 99 are shown as "99+", so 150 displays "99+" while 42 displays "42".
            if (counts > 99) {
                showNumText = "99+";
            }
            badgeView.setText(showNumText);
        } else {
            hideBadge();
        }
    }

    public final void hideBadge() {
        badgeView.setVisibility(GONE);
    }

    public final void showBadge() {
        badgeView.setVisibility(VISIBLE);
    }
}
