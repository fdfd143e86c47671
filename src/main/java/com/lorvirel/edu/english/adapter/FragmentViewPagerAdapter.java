/*
 * The adapter also listens to its own ViewPager, because the constructor installs it as both
 * adapter and page-change listener. Each page is a Fragment that is added to the FragmentManager
 * on first use. After that, only its view is attached to and detached from the pager container, so
 * fragments are never removed. A page selection is passed on to the fragments as
 * setUserVisibleHint, true only for the current page, and then to an optional extra listener.
 * setScrollerDuration swaps in a scroller with a fixed animation length.
 */
package com.lorvirel.edu.english.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 导航各页的Fragment放在ViewPager中，选中的页可见
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public interface OnExtraPageChangeListener {
        void onExtraPageSelected(int i);
    }

    /**
     * Held as passed in; page i is fragments.get(i).
     */
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    /**
     * Starts at 0, so the first page created gets the visible hint before any selection event.
     */
    private int currentPageIndex = 0;
    private OnExtraPageChangeListener onExtraPageChangeListener;

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        this.fragments = fragments;
        viewPager.setAdapter(this);
        // The pager keeps a single listener here, so setting another one on the pager would stop
        // onPageSelected and the visibility hints.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares the pager's child with the fragment's root view, which instantiateItem put into
        // the container.
        return view == ((Fragment) object).getView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        // The fragment is added only once, and the transaction runs at once so that its view
        // exists for the next step.
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(container.getId(), fragment).commit();
            fragmentManager.executePendingTransactions();
        }
        // Adding a view that already has a parent throws, so the view is attached only when it is
        // detached.
        if (fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        // Covers the first page at start-up, because ViewPager sends no onPageSelected for the
        // initial page.
        if (position == currentPageIndex) {
            fragment.setUserVisibleHint(true);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached. The fragment stays added, so instantiateItem reattaches the
        // same view later.
        container.removeView(((Fragment) object).getView());
    }

    @Override
    public void onPageSelected(int i) {
        currentPageIndex = i;
        // Fragments without a view have not been created yet and are skipped. If selected, they
        // get their hint in instantiateItem through currentPageIndex.
        for (int x = 0; x < fragments.size(); x++) {
            if (fragments.get(x).getView() != null) {
                fragments.get(x).setUserVisibleHint(x == i);
            }
        }
        if (onExtraPageChangeListener != null) {
            onExtraPageChangeListener.onExtraPageSelected(i);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
        this.onExtraPageChangeListener = onExtraPageChangeListener;
    }

    /**
     * 设置页面切换的时间
     */
    public void setScrollerDuration(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // Replaces ViewPager's private mScroller with one whose startScroll ignores the
            // requested duration. For example, 800 makes every page change take 800 ms. If the
            // field cannot be set, the error is logged and the default scroller stays.
            field.set(viewPager, new Scroller(viewPager.getContext(), (Interpolator) null) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int d) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            LogUtils.e("setScrollerDuration..." + e);
        }
    }
}
