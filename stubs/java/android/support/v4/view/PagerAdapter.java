/*
 * Small stand-in for the support library's PagerAdapter: the calls a ViewPager makes to get,
 * keep and drop its pages.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

	public abstract int getCount();

	/** Called before the pager adds or drops pages. */
	public void startUpdate(ViewGroup container) {
	}

	/** Makes the page at position and returns the object that stands for it. */
	public abstract Object instantiateItem(ViewGroup container, int position);

	/** Drops the page at position that instantiateItem made. */
	public abstract void destroyItem(ViewGroup container, int position, Object object);

	/** Tells which page is the current one; called on every update of the pager. */
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
	}

	/** Called after the pager has added or dropped pages. */
	public void finishUpdate(ViewGroup container) {
	}

	/** Whether view is the page view of the object that instantiateItem returned. */
	public abstract boolean isViewFromObject(View view, Object object);
}
