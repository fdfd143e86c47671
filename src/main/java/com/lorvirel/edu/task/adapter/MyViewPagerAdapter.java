package com.lorvirel.edu.task.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per fragment: a page's fragment is added to the pager when the pager makes the page and
 * removed when it drops it, so a new adapter always shows its own fragments.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	FragmentManager fragmentManager;
	List<Fragment> fragments;

	public MyViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		// Runs the transaction at once so the fragment's view exists when the pager calls
		// isViewFromObject.
		fragmentManager.beginTransaction().add(container.getId(), fragment).commit();
		fragmentManager.executePendingTransactions();
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the fragment destroys its view; instantiateItem adds it back and it makes a new
		// one.
		fragmentManager.beginTransaction().remove((Fragment) object).commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
