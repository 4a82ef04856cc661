/*
 * A tab-package name for ViewPager.OnPageChangeListener that adds no methods.
 */
package app.tabs.ui;

import android.support.v4.view.ViewPager;

public interface TabPageListener extends ViewPager.OnPageChangeListener {
}
