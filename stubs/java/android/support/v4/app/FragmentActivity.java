/*
 * Small stand-in for the support library's FragmentActivity: an Activity with a FragmentManager
 * whose fragments follow the activity's create, start, resume, pause and destroy.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {

	private final FragmentManager mFragments = new FragmentManager(this, null);

	public FragmentManager getSupportFragmentManager() {
		return mFragments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragments.dispatch(FragmentManager.CREATED);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mFragments.dispatch(FragmentManager.ACTIVITY_CREATED);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		mFragments.dispatch(FragmentManager.RESUMED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Fragments never get onStart or onStop here, unlike the support library.
		mFragments.dispatch(FragmentManager.ACTIVITY_CREATED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFragments.dispatch(FragmentManager.INITIALIZING);
	}
}
