/*
 * Small stand-in for the support library's Fragment: the lifecycle callbacks the app overrides,
 * called by its FragmentManager, with arguments, host activity, view and child fragments.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

	int mState = FragmentManager.INITIALIZING;
	FragmentActivity mActivity;
	FragmentManager mChildFragmentManager;
	View mView;
	int mContainerId;
	boolean mAdded;
	private Bundle mArguments;

	public void setArguments(Bundle args) {
		mArguments = args;
	}

	public Bundle getArguments() {
		return mArguments;
	}

	/** The activity this fragment is attached to, or null before onAttach and after onDestroy. */
	public FragmentActivity getActivity() {
		return mActivity;
	}

	/** The view made by onCreateView, or null while there is none. */
	public View getView() {
		return mView;
	}

	/** True while the fragment is attached and added (not removed). */
	public boolean isAdded() {
		return mActivity != null && mAdded;
	}

	public Resources getResources() {
		if (mActivity == null) {
			throw new IllegalStateException(this + " is not attached to an activity");
		}
		return mActivity.getResources();
	}

	public final String getString(int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}

	public void startActivity(Intent intent) {
		if (mActivity == null) {
			throw new IllegalStateException(this + " is not attached to an activity");
		}
		mActivity.startActivity(intent);
	}

	/** Pager adapters call it and subclasses react to it. */
	public void setUserVisibleHint(boolean isVisibleToUser) {
	}

	/** Manager of the fragments placed inside this fragment's view; they follow its lifecycle. */
	public FragmentManager getChildFragmentManager() {
		if (mChildFragmentManager == null) {
			mChildFragmentManager = new FragmentManager(null, this);
			mChildFragmentManager.mState = mState;
		}
		return mChildFragmentManager;
	}

	/**
	 * Overrides here aren't checked for calling super, unlike the support library, which throws
	 * SuperNotCalledException.
	 */
	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroyView() {
	}

	public void onDestroy() {
	}
}
