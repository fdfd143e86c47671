/*
 * Small stand-in for the support library's FragmentTransaction: records add and remove, and hands
 * them to its FragmentManager on commit.
 */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

	static final int ADD = 1;
	static final int REMOVE = 2;

	private final FragmentManager mManager;
	private final ArrayList<Op> mOps = new ArrayList<Op>();

	private static class Op {
		int cmd;
		Fragment fragment;
		int containerId;
	}

	FragmentTransaction(FragmentManager manager) {
		mManager = manager;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		return op(ADD, fragment, containerViewId);
	}

	public FragmentTransaction remove(Fragment fragment) {
		return op(REMOVE, fragment, 0);
	}

	/** Runs the recorded steps on the main thread soon after; returns -1 as there is no back stack. */
	public int commit() {
		// A second commit runs the steps again; the support library throws IllegalStateException.
		mManager.enqueue(this);
		return -1;
	}

	void run() {
		for (Op op : mOps) {
			mManager.execute(op.cmd, op.fragment, op.containerId);
		}
	}

	private FragmentTransaction op(int cmd, Fragment fragment, int containerId) {
		Op op = new Op();
		op.cmd = cmd;
		op.fragment = fragment;
		op.containerId = containerId;
		mOps.add(op);
		return this;
	}
}
