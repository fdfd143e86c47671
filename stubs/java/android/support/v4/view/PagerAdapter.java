/*
 * Small stand-in for the support library's PagerAdapter: the calls a ViewPager makes to get,
 * keep and drop its pages.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks notifyDataSetChanged, which the support library's PagerAdapter has.
 */
public abstract class PagerAdapter {

	public abstract int getCount();

	/** Makes the page at position and returns the object that stands for it. */
	public abstract Object instantiateItem(ViewGroup container, int position);

	/** Drops the page at position that instantiateItem made. */
	public abstract void destroyItem(ViewGroup container, int position, Object object);

	/** Whether view is the page view of the object that instantiateItem returned. */
	public abstract boolean isViewFromObject(View view, Object object);
}
