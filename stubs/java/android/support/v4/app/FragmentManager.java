/*
 * Small stand-in for the support library's FragmentManager: keeps the fragments of an activity (or
 * of a parent fragment), runs committed transactions on the main thread and moves each fragment
 * through its lifecycle as far as its host has got. A fragment's view goes into the container its
 * id names, looked up in the activity, or in the parent fragment's view for child fragments.
 */
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {

	static final int INITIALIZING = 0;
	static final int CREATED = 1;
	static final int ACTIVITY_CREATED = 2;
	static final int RESUMED = 3;

	int mState = INITIALIZING;
	private final FragmentActivity mActivity;
	private final Fragment mParent;
	/** Added fragments, in the order they were added. */
	private final ArrayList<Fragment> mActive = new ArrayList<Fragment>();
	private final ArrayList<FragmentTransaction> mPending = new ArrayList<FragmentTransaction>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mExecCommit = new Runnable() {
		@Override
		public void run() {
			executePendingTransactions();
		}
	};

	FragmentManager(FragmentActivity activity, Fragment parent) {
		mActivity = activity;
		mParent = parent;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	/** Runs the committed transactions now; returns whether there were any. */
	public boolean executePendingTransactions() {
		mHandler.removeCallbacks(mExecCommit);
		boolean didSomething = false;
		while (!mPending.isEmpty()) {
			mPending.remove(0).run();
			didSomething = true;
		}
		return didSomething;
	}

	void enqueue(FragmentTransaction transaction) {
		mPending.add(transaction);
		if (mPending.size() == 1) {
			mHandler.post(mExecCommit);
		}
	}

	void execute(int cmd, Fragment f, int containerId) {
		if (cmd == FragmentTransaction.ADD) {
			f.mContainerId = containerId;
			// A second add of the same fragment is ignored here; the support library throws
			// IllegalStateException.
			if (!mActive.contains(f)) {
				mActive.add(f);
			}
			f.mAdded = true;
			moveToState(f, mState);
		} else {
			mActive.remove(f);
			f.mAdded = false;
			moveToState(f, INITIALIZING);
		}
	}

	/** Moves every fragment of this manager to the host's new state. */
	void dispatch(int state) {
		mState = state;
		for (Fragment f : new ArrayList<Fragment>(mActive)) {
			moveToState(f, state);
		}
	}

	private FragmentActivity activity() {
		return mParent != null ? mParent.mActivity : mActivity;
	}

	/** Steps the fragment up or down one state at a time; child fragments follow their parent. */
	private void moveToState(Fragment f, int state) {
		while (f.mState < state) {
			switch (f.mState) {
			case INITIALIZING:
				f.mActivity = activity();
				f.onAttach(f.mActivity);
				// Saved state is always null here, where the support library passes back the saved
				// bundle after recreation.
				f.onCreate(null);
				break;
			case CREATED:
				ViewGroup container = findContainer(f);
				f.mView = f.onCreateView(f.mActivity.getLayoutInflater(), container, null);
				if (f.mView != null && container != null) {
					container.addView(f.mView);
				}
				f.onActivityCreated(null);
				break;
			default:
				f.onResume();
				break;
			}
			f.mState++;
			if (f.mChildFragmentManager != null) {
				f.mChildFragmentManager.dispatch(f.mState);
			}
		}
		while (f.mState > state) {
			if (f.mChildFragmentManager != null) {
				f.mChildFragmentManager.dispatch(f.mState - 1);
			}
			switch (f.mState) {
			case RESUMED:
				f.onPause();
				break;
			case ACTIVITY_CREATED:
				f.onDestroyView();
				if (f.mView != null && f.mView.getParent() != null) {
					((ViewGroup) f.mView.getParent()).removeView(f.mView);
				}
				f.mView = null;
				break;
			default:
				f.onDestroy();
				f.mActivity = null;
				break;
			}
			f.mState--;
		}
	}

	private ViewGroup findContainer(Fragment f) {
		if (f.mContainerId == 0) {
			return null;
		}
		View root = mParent != null ? mParent.mView : mActivity.getWindow().getDecorView();
		View container = root != null ? root.findViewById(f.mContainerId) : null;
		if (!(container instanceof ViewGroup)) {
			throw new IllegalArgumentException("No container view for id 0x"
					+ Integer.toHexString(f.mContainerId) + " for " + f);
		}
		return (ViewGroup) container;
	}
}
