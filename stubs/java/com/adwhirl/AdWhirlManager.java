/*
 * Stores no timeout and resets nothing.
 */
package com.adwhirl;

// Stand-in for the AdWhirl configuration manager: logs the calls; the rotation order lives in
// AdWhirlLayout and is not reset here.

import android.util.Log;

public class AdWhirlManager {
	private static final String TAG = "AdWhirlManager";

	AdWhirlManager() {}

	public static void setConfigExpireTimeout(long timeout) {
		Log.i(TAG, "setConfigExpireTimeout " + timeout);
	}

	public void resetRollover() {
		Log.i(TAG, "resetRollover");
	}
}
