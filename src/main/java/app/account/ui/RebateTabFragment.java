/*
 * Hosts the rebate list and the FAQ list as two ViewPager pages, with a tab indicator kept in step
 * with swipes and taps. When the tab becomes visible to the user, it saves any pay time that
 * RebateFragment left in its static pendingPayTime, then clears it so the time is saved only once.
 */
package app.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivivia.framework.base.BaseFragment;
import com.brivivia.sdk.ui.widget.SimpleViewPagerIndicator;

import java.util.ArrayList;

import app.list.adapter.TabPagerAdapter;
import app.util.AccountManager;
import app.util.ResIds;

public class RebateTabFragment extends BaseFragment {
    private SimpleViewPagerIndicator tabIndicator;
    private ViewPager viewPager;
    private RebateFragment rebateFragment;
    private TabPagerAdapter pagerAdapter;
    private int currentPage = 0;
    private String[] tabTitles = new String[] {"返利申请", "返利指南"};
    /**
     * One badge count per title, both zero here, passed to the indicator alongside tabTitles.
     */
    private int[] tabBadges = new int[] {0, 0};
    private ArrayList<Fragment> pages = new ArrayList<>();

    public static RebateTabFragment newInstance() {
        return new RebateTabFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Saving here defers the pay time until this tab is shown; clearing it afterwards stops a
        // later visibility change from saving it again.
        if (isVisibleToUser) {
            if (RebateFragment.pendingPayTime != null) {
                AccountManager.getInstance().saveRebatePayTime(String.valueOf(RebateFragment.pendingPayTime));
                RebateFragment.pendingPayTime = null;
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return ResIds.LayoutRes.fragment_rebate_tab;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        tabIndicator = view.findViewById(ResIds.IdRes.view_indicator);
        viewPager = view.findViewById(ResIds.IdRes.view_pager);
        rebateFragment = RebateFragment.newInstance();
        // pages is a field that outlives the view, so it is emptied before refilling; otherwise a
        // recreated view would add the two pages again.
        pages.clear();
        pages.add(rebateFragment);
        pages.add(FaqFragment.newInstance());

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of one keeps the neighbouring page alive, so neither list is
        // torn down when switching tabs.
        viewPager.setOffscreenPageLimit(1);
        tabIndicator.setTabs(tabTitles, tabBadges);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabIndicator.scrollIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabIndicator.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabIndicator.setOnIndicatorItemClickListener(new SimpleViewPagerIndicator.OnIndicatorItemClickListener() {
            @Override
            public void onItemClick(int position) {
                setCurrentPage(position);
            }
        });
        // Restores the remembered page; taps on the indicator also go through setCurrentPage,
        // while swipes only move the indicator.
        setCurrentPage(currentPage);
    }

    private void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
        currentPage = position;
    }
}
