/*
 * Checks that this build picks the Android Market storefront and builds the matching web link,
 * device URI, publisher search queries and share text.
 */
package com.JalriZo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store links and share text for this build's flags (linked to the Android Market only). */
@RunWith(RobolectricTestRunner.class)
public class StorefrontUtilsTest {
	@Test
	public void androidMarketLinksAndShareText() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(StorefrontUtils.Market.Android, StorefrontUtils.determineStorefront(context));
		assertEquals("http://market.android.com/search?q=pname:smartPhones.collegeScoreboard.basketball",
				StorefrontUtils.getAppWebUrl(context));
		assertEquals("market://details?id=smartPhones.collegeScoreboard.basketball", StorefrontUtils.getAppDeviceUri(context));
		// The query percent-encodes the comma in the publisher name and the ampersand that joins
		// the terms, and it excludes results marked discontinued.
		assertEquals("market://search?q=\"Acme Mobile Works%2C Ltd.\" %26 \"NFL\"-\"discontinued\"",
				StorefrontUtils.getMarketSearchUrl(context, "NFL"));
		assertEquals("market://search?q=\"Acme Mobile Works%2C Ltd.\"-\"discontinued\"", StorefrontUtils.getSmartphonesAppUrl(context));
		assertEquals("Check out College Basketball Scoreboard on the Android Market", StorefrontUtils.getShareText(context));
	}
}
