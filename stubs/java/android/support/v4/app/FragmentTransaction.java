/*
 * Small stand-in for the support library's FragmentTransaction: records add, remove, show, hide,
 * attach and detach, and hands them to its FragmentManager on commit.
 */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

	static final int ADD = 1;
	static final int REMOVE = 2;
	static final int SHOW = 3;
	static final int HIDE = 4;
	static final int ATTACH = 5;
	static final int DETACH = 6;

	private final FragmentManager mManager;
	private final ArrayList<Op> mOps = new ArrayList<Op>();

	private static class Op {
		int cmd;
		Fragment fragment;
		int containerId;
		String tag;
	}

	FragmentTransaction(FragmentManager manager) {
		mManager = manager;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		return op(ADD, fragment, containerViewId, null);
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
		return op(ADD, fragment, containerViewId, tag);
	}

	public FragmentTransaction remove(Fragment fragment) {
		return op(REMOVE, fragment, 0, null);
	}

	public FragmentTransaction show(Fragment fragment) {
		return op(SHOW, fragment, 0, null);
	}

	public FragmentTransaction hide(Fragment fragment) {
		return op(HIDE, fragment, 0, null);
	}

	public FragmentTransaction attach(Fragment fragment) {
		return op(ATTACH, fragment, 0, null);
	}

	public FragmentTransaction detach(Fragment fragment) {
		return op(DETACH, fragment, 0, null);
	}

	/** Runs the recorded steps on the main thread soon after; returns -1 as there is no back stack. */
	public int commit() {
		mManager.enqueue(this);
		return -1;
	}

	public int commitAllowingStateLoss() {
		return commit();
	}

	void run() {
		for (Op op : mOps) {
			mManager.execute(op.cmd, op.fragment, op.containerId, op.tag);
		}
	}

	private FragmentTransaction op(int cmd, Fragment fragment, int containerId, String tag) {
		Op op = new Op();
		op.cmd = cmd;
		op.fragment = fragment;
		op.containerId = containerId;
		op.tag = tag;
		mOps.add(op);
		return this;
	}
}
