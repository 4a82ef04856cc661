/*
 * Shows vouchers in three swipeable tabs, one CouponFragment per status index 0, 1 and 2 under the
 * titles unused, used and expired. The ViewPager and the SimpleViewPagerIndicator drive each
 * other: swipes move and select the indicator, and indicator taps switch pages. Tab badge counts
 * start at zero and change only through the three count setters.
 */
package com.brivivia.sdk.ui.activity;

import app.list.adapter.TabPagerAdapter;
import app.account.ui.CouponFragment;
import app.payment.dialog.MessageDialog;
import app.util.ResIds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivivia.framework.base.BasePresenter;
import com.brivivia.sdk.common.base.BaseTitleActivity;
import com.brivivia.sdk.ui.widget.SimpleViewPagerIndicator;

import java.util.ArrayList;

public class CouponActivity extends BaseTitleActivity {
	public SimpleViewPagerIndicator tabIndicator;
	public ViewPager viewPager;

	/**
	 * Written only by selectTab, so a swipe moves the page without updating this index.
	 */
	public int currentTab = 0;
	/**
	 * Parallel to tabCounts and to the fragment order below; index i is the title, the count and
	 * the CouponFragment.newInstance(i) page.
	 */
	public String[] tabTitles = {"未使用", "已使用", "已过期"};
	public int[] tabCounts = {0, 0, 0};

	public TabPagerAdapter pagerAdapter;
	public ArrayList<Fragment> fragments = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("代金券");
		setActionView(ResIds.IdRes.btn_title_help, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageDialog dialog = new MessageDialog(CouponActivity.this);
				dialog.setMessage(CouponActivity.this.getString(ResIds.StringIds.coupon_usage_tips));
				dialog.show();
			}
		});
		initViews();
	}

	@Override
	public int getLayoutResId() {
		return ResIds.LayoutRes.activity_coupon;
	}

	@Override
	public BasePresenter initPresenter() {
		return null;
	}

	public final void initViews() {
		tabIndicator = findViewById(ResIds.IdRes.indicator_coupon);
		viewPager = findViewById(ResIds.IdRes.view_pager);

		// Fragments must be added in the same order as tabTitles so that each page matches its
		// indicator tab.
		fragments.add(CouponFragment.newInstance(0));
		fragments.add(CouponFragment.newInstance(1));
		fragments.add(CouponFragment.newInstance(2));

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);

		viewPager.setAdapter(pagerAdapter);
		// With three titles the limit is 2, so all three pages stay alive while off screen.
		viewPager.setOffscreenPageLimit(tabTitles.length - 1);

		tabIndicator.setTabs(tabTitles, tabCounts);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				tabIndicator.scrollIndicator(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				tabIndicator.selectTab(position);
			}
		});
		tabIndicator.setOnIndicatorItemClickListener(new SimpleViewPagerIndicator.OnIndicatorItemClickListener() {
			@Override
			public void onItemClick(int position) {
				selectTab(position);
			}
		});
		selectTab(currentTab);
	}

	public final void selectTab(int position) {
		viewPager.setCurrentItem(position);
		currentTab = position;
	}

	/**
	 * Counts reported before initViews has bound the indicator are dropped rather than stored.
	 */
	public void updateTabCount(int tabIndex, int count) {
		if (tabIndicator != null) {
			tabIndicator.setTabNum(tabIndex, count);
		}
	}

	public void setUnusedCount(int count) {
		updateTabCount(0, count);
	}

	public void setUsedCount(int count) {
		updateTabCount(1, count);
	}

	public void setExpiredCount(int count) {
		updateTabCount(2, count);
	}
}
