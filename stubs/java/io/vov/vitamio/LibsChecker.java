/*
 * Small stand-in for Vitamio's LibsChecker: there are no native libraries to unpack here, so the
 * check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
