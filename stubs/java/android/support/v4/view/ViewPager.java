/*
 * Small stand-in for the support library's ViewPager: shows the current page of a PagerAdapter at
 * full size, keeps it and its offscreen neighbours made, pages with setCurrentItem or Left/Right
 * keys that the page does not use, and reports page changes. Page switches show at once; a smooth
 * switch only reports settling for as long as mScroller's duration.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Pages only by key or setCurrentItem; the support library's ViewPager also pages on touch drags.
 */
public class ViewPager extends ViewGroup {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private static class ItemInfo {
		Object object;
		int position;
	}

	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private PagerAdapter mAdapter;
	private int mCurItem;
	private int mOffscreenPageLimit = 1;
	private OnPageChangeListener mOnPageChangeListener;
	private boolean mFirstLayout = true;
	/** Times a smooth page switch: settling lasts as long as its startScroll duration. */
	private Scroller mScroller;
	private final Runnable mEndSettle = new Runnable() {
		@Override
		public void run() {
			mScroller.abortAnimation();
			pageScrolled();
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
			}
		}
	};

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	/** Drops the pages of the old adapter and shows the first page of the new one. */
	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mItems.clear();
			removeAllViews();
		}
		mAdapter = adapter;
		mCurItem = 0;
		populate();
		requestLayout();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/** Pages kept made on each side of the current one; at least 1. */
	public void setOffscreenPageLimit(int limit) {
		if (limit < 1) {
			limit = 1;
		}
		if (limit != mOffscreenPageLimit) {
			mOffscreenPageLimit = limit;
			populate();
		}
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, !mFirstLayout);
	}

	/** Shows the page at item, clamped to the adapter's pages; onPageSelected when it changes. */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		if (item < 0) {
			item = 0;
		} else if (item >= mAdapter.getCount()) {
			item = mAdapter.getCount() - 1;
		}
		if (item == mCurItem && !mItems.isEmpty()) {
			return;
		}
		boolean selected = item != mCurItem;
		mCurItem = item;
		populate();
		requestLayout();
		if (selected && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
		if (smoothScroll && !mFirstLayout) {
			removeCallbacks(mEndSettle);
			mScroller.startScroll(0, 0, getWidth(), 0);
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
			}
			postDelayed(mEndSettle, mScroller.getDuration());
		} else {
			pageScrolled();
		}
	}

	private void pageScrolled() {
		if (mOnPageChangeListener != null) {
			// Always offset 0 at the current page; the support library reports the changing offset
			// on each frame while scrolling.
			mOnPageChangeListener.onPageScrolled(mCurItem, 0, 0);
		}
	}

	/** Makes the pages in the window around the current one and drops those outside it. */
	private void populate() {
		if (mAdapter == null || getWindowToken() == null) {
			return;
		}
		int start = Math.max(0, mCurItem - mOffscreenPageLimit);
		int end = Math.min(mAdapter.getCount() - 1, mCurItem + mOffscreenPageLimit);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < start || ii.position > end) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		if (mCurItem <= end) {
			addItem(mCurItem);
		}
		for (int pos = start; pos <= end; pos++) {
			addItem(pos);
		}

		// Focus left on a page that is no longer current moves into the current page.
		if (hasFocus()) {
			ItemInfo focused = infoForAnyChild(findFocus());
			if (focused == null || focused.position != mCurItem) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					ItemInfo ii = infoForChild(child);
					if (ii != null && ii.position == mCurItem && child.requestFocus(FOCUS_FORWARD)) {
						break;
					}
				}
			}
		}
	}

	private ItemInfo addItem(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		ItemInfo ii = new ItemInfo();
		ii.position = position;
		ii.object = mAdapter.instantiateItem(this, position);
		mItems.add(ii);
		return ii;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForAnyChild(View view) {
		ViewParent parent;
		while (view != null && (parent = view.getParent()) != this) {
			view = parent instanceof View ? (View) parent : null;
		}
		return view != null ? infoForChild(view) : null;
	}

	private boolean isCurrentPage(View child) {
		ItemInfo ii = infoForChild(child);
		return ii != null && ii.position == mCurItem && child.getVisibility() == VISIBLE;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mFirstLayout = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		populate();
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(widthSpec, heightSpec);
			}
		}
	}

	/** Each page sits one pager width per position away from the current page. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = infoForChild(child);
			if (ii != null && child.getVisibility() != GONE) {
				int left = getPaddingLeft() + (ii.position - mCurItem) * (r - l);
				child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
						getPaddingTop() + child.getMeasuredHeight());
			}
		}
		mFirstLayout = false;
	}

	/** Only the current page's views take focus. */
	@Override
	public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isCurrentPage(child)) {
				child.addFocusables(views, direction, focusableMode);
			}
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isCurrentPage(child) && child.requestFocus(direction, previouslyFocusedRect)) {
				return true;
			}
		}
		return false;
	}

	/** Left and Right that the page leaves unused move focus within the page, else page. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (super.dispatchKeyEvent(event)) {
			return true;
		}
		// Only D-pad Left and Right page here; the support library's ViewPager also handles Tab.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				return arrowScroll(FOCUS_LEFT);
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				return arrowScroll(FOCUS_RIGHT);
			}
		}
		return false;
	}

	public boolean arrowScroll(int direction) {
		View focused = findFocus();
		View next = FocusFinder.getInstance().findNextFocus(this, focused, direction);
		if (next != null && next != focused) {
			return next.requestFocus(direction);
		}
		int item = mCurItem + (direction == FOCUS_LEFT ? -1 : 1);
		if (mAdapter == null || item < 0 || item >= mAdapter.getCount()) {
			return false;
		}
		setCurrentItem(item, true);
		return true;
	}
}
