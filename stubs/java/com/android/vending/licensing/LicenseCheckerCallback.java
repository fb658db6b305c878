package com.android.vending.licensing;

// Stand-in for the licence library's result callback.

public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	/**
	 * Unlike the licensing library, this enum has no NON_MATCHING_UID or INVALID_PUBLIC_KEY.
	 */
	enum ApplicationErrorCode {
		INVALID_PACKAGE_NAME,
		NOT_MARKET_MANAGED,
		CHECK_IN_PROGRESS,
		MISSING_PERMISSION
	}
}
