/*
 * Context, policy and key are ignored; no service is contacted.
 */
package com.android.vending.licensing;

// Stand-in for the licence library's checker: a licence server that always refuses, so
// checkAccess answers dontAllow at once.

import android.content.Context;
import android.util.Log;

public class LicenseChecker {
	private static final String TAG = "LicenseChecker";

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		Log.i(TAG, "checkAccess -> dontAllow");
		callback.dontAllow();
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}
}
