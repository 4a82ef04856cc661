/*
 * ViewHelperImpl implements this by swapping views within the target's parent.
 */
package sdk.view.loading;

import android.view.View;

/**
 * Swaps a target view for a status layout and back.
 */
public interface ViewHelper {
    void showLayout(View layout);

    void hide();
}
