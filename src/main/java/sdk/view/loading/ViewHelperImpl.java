/*
 * view keeps the original target and currentView keeps whatever now fills its slot, so hide is
 * just showLayout with the target.
 */
package sdk.view.loading;

import android.view.View;
import android.view.ViewGroup;

/**
 * Puts the status layout in the target's place in its parent (same index and layout params);
 * hide puts the target back.
 */
public class ViewHelperImpl implements ViewHelper {

    public View view;
    public View currentView;

    public ViewHelperImpl(View view) {
        this.view = view;
        this.currentView = view;
    }

    @Override
    public void showLayout(View layout) {
        ViewGroup parent = (ViewGroup) currentView.getParent();
        // Without a parent there is no place to swap into.
        if (parent == null || layout == currentView) {
            return;
        }
        // The index is read first, so the layout takes the same slot: a third child stays third.
        int index = parent.indexOfChild(currentView);
        // addView throws for a view that already has a parent, so the layout is detached first.
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        parent.removeViewAt(index);
        // The target's params are reused, so every layout shown gets the target's size and
        // position.
        parent.addView(layout, index, view.getLayoutParams());
        currentView = layout;
    }

    @Override
    public void hide() {
        showLayout(view);
    }
}
