/*
 * Nothing is stored; calls only log.
 */
package com.adwhirl;

// Stand-in for the AdWhirl targeting settings: logs the calls.

import android.util.Log;

public class AdWhirlTargeting {
	private static final String TAG = "AdWhirlTargeting";

	public static void setKeywords(String keywords) {
		Log.i(TAG, "setKeywords " + keywords);
	}

	public static void setTestMode(boolean testMode) {
		Log.i(TAG, "setTestMode " + testMode);
	}
}
