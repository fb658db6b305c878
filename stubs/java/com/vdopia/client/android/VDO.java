package com.vdopia.client.android;

// Stand-in for the Vdopia ad SDK entry point: logs the calls and shows no interstitial.

import android.content.Context;
import android.util.Log;

public class VDO {
	private static final String TAG = "VDO";

	public static void initialize(String key, Context context) {
		Log.i(TAG, "initialize " + key);
	}

	public static InApp requestInApp(Context context) {
		return new InApp();
	}

	public static class InApp {
		public int loadAndDisplayAd(Object listener, double timeout) {
			Log.i(TAG, "loadAndDisplayAd " + timeout);
			return 0;
		}
	}
}
