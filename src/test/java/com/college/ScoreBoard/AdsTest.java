/*
 * Exercises the ad path end to end against the feed server. The main activity's ad slot holds one
 * AdWhirlLayout, and its first child is the ad on show. Each test reads the outcome from that
 * child, from the intent the activity started, from the server's log file and from FlurryAgent log
 * lines. pickAd puts a new SmartAdManager into a slot of its own, so the cap test can set
 * preferences first and then see which ad, if any, the manager chooses.
 */
package com.college.ScoreBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CynoNix.CynoNix;
import com.JalriZo.PrefUtils;
import com.TelvoZo.SmartAdManager;
import com.TelvoZo.SmartLocation;
import com.adwhirl.AdWhirlLayout;
import com.vdopia.client.android.VDOBannerView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** The AdWhirl banner, house ads within their caps, the VDO banner and interstitial, the ad parameters. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Settling is on so the threads a launch leaves behind finish posting before the next test
	 * rather than during it.
	 */
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, true);

	@Test
	public void houseAdShownCountedAndOpenedThenTheVdoBanner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout slot = activity.findViewById(R.id.adwhirl_banner_view);
		assertEquals(1, slot.getChildCount());
		AdWhirlLayout ads = (AdWhirlLayout) slot.getChildAt(0);
		// Waits on three signals together because the image, the server's impression record and
		// the analytics event arrive on separate threads; any one alone could hold before the
		// others land.
		assertTrue(AppHarness.idleUntil(() -> ads.getChildAt(0) instanceof ImageView && serverLog().contains("impression 701 -> 1")
				&& flurry("onEvent Custom Ad Network {Impressions=701}") > 0, 10000, 100));
		// The request carries device, carrier, country and state; country and state read unknown
		// here because this test sets no location.
		assertTrue(serverLog().contains("GET /api/ads?platform=android.v.1.0&application=basketball.scoreboard"
				+ "&device=robolectric&carrier=&country=unknown&state=unknown -> 200 (1 ads)"));
		assertEquals(1, flurry("onEvent Custom Ad Network {COUNTRY=unknown, DEVICE=robolectric, STATE=unknown, CARRIER=}"));
		ImageView banner = (ImageView) ads.getChildAt(0);
		assertNotNull(banner.getDrawable());

		// A click on the house ad must open its click URL in a view intent and also report the
		// click to the server and to analytics, each keyed by ad id 701.
		banner.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://adserver.example/click/701", open.getDataString());
		assertTrue(AppHarness.idleUntil(() -> serverLog().contains("click 701 -> 1")
				&& flurry("onEvent Custom Ad Network {Clicks=701}") > 0, 10000, 100));

		// the banner stays up for the rotation interval, then the next network shows
		assertTrue(AppHarness.idleUntil(() -> ads.getChildCount() == 1 && ads.getChildAt(0) instanceof VDOBannerView, 10000, 5000));
		assertEquals("VDO ad", ((TextView) ads.getChildAt(0)).getText().toString());
	}

	@Test
	public void interstitialAtMostOnceInFourHours() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(AppHarness.idleUntil(() -> activity.findViewById(R.id.splash_image).getVisibility() == View.GONE, 10000, 200));
		activity.findViewById(R.id.scores).performClick();
		AppHarness.idleUntil(() -> activity.findViewById(R.id.list_scores) != null, 10000, 200);
		activity.findViewById(R.id.news).performClick();
		activity.findViewById(R.id.scores).performClick();
		assertTrue(AppHarness.idleUntil(() -> flurry("onEvent Scores Page View") == 2, 10000, 200));
		// Two Scores views within moments give two page-view events but only one interstitial load
		// log, so the second view inside the window loads nothing.
		assertEquals(1, ShadowLog.getLogsForTag("VDO").stream().filter(item -> item.msg.equals("loadAndDisplayAd 3.0")).count());
	}

	@Test
	public void adWithinItsFrequencyCapOrPastItsDayCapIsNotPicked() throws Exception {
		// Ad 801 has a 60000 ms frequency cap and ad 802 a day cap of 3; ad() puts each cap
		// element into its ad as given.
		AppHarness.write("ads.xml", "<ads>" + ad("801", "<freqCap>60000</freqCap>") + ad("802", "<dayCap>3</dayCap>") + "</ads>");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		long now = System.currentTimeMillis();
		// 801 was shown 1000 ms ago, inside its 60000 ms cap. 802 has been shown 3 times in a day
		// window that began an hour ago, so it is at its cap. Neither qualifies, and the VDO
		// banner fills the slot.
		PrefUtils.saveLong(host, "lastshown_pref_801", now - 1000);
		PrefUtils.saveInt(host, "daycount_pref_802", 3);
		PrefUtils.saveLong(host, "daymillis_pref_802", now - 3600000);
		assertEquals("none", pickAd(host));

		// Moving 801's last show to 61000 ms ago puts it 1000 ms past its cap, so it is picked.
		PrefUtils.saveLong(host, "lastshown_pref_801", now - 61000);
		assertEquals("http://adserver.example/click/801", pickAd(host));

		// 801 was just shown; 802's day window is over, so its count starts again
		PrefUtils.saveLong(host, "daymillis_pref_802", now - 25 * 3600000L);
		assertEquals("http://adserver.example/click/802", pickAd(host));
		// The pick itself is counted, so 802's restarted count goes from 0 to 1.
		assertTrue(AppHarness.idleUntil(() -> PrefUtils.getInt(host, "daycount_pref_802", 0) == 1, 5000, 100));
	}

	@Test
	public void aManagerAttachedAgainMovesItsAdsToTheNewSlot() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The second attach uses the same view id; the AdWhirlLayout must leave the first slot,
		// because an Android view can have only one parent.
		SmartAdManager manager = new SmartAdManager(host);
		LinearLayout first = slot(host);
		manager.attachAdwhirlToView(R.id.adwhirl_banner_view);
		LinearLayout second = slot(host);
		manager.attachAdwhirlToView(R.id.adwhirl_banner_view);
		assertEquals(0, first.getChildCount());
		assertTrue(second.getChildAt(0) instanceof AdWhirlLayout);
	}

	@Test
	public void aCountForAnAdIdWithASpaceGivesNoResponse() {
		// A URL whose path holds a space is expected to give a null result rather than throw.
		assertNull(new CynoNix().post("http://www.adserver.example/api/ads/7 01/add.click", null));
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void adParametersComeFromTheLastKnownLocation() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.05);
		fix.setLongitude(-84.5);
		shadowOf(host.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// address() is expected to join the address lines with a space, and the request URL to end
		// with the lowercased country code and admin area.
		assertEquals("430 W Vine St Lexington, KY 40507", new SmartLocation(host).address());
		assertTrue(new SmartAdManager(host).getSmartAdRequestUrl().endsWith("&country=us&state=kentucky"));
	}

	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "430 W Vine St");
			address.setAddressLine(1, "Lexington, KY 40507");
			address.setThoroughfare("W Vine St");
			address.setAdminArea("Kentucky");
			address.setCountryCode("US");
			return Collections.singletonList(address);
		}
	}

	/**
	 * The click URL ends with the id, so the data string of a click tells which ad was picked.
	 */
	private static String ad(String id, String cap) {
		return "<ad application=\"basketball.scoreboard\"><id>" + id + "</id><imageSize1>http://adserver.example/images/ad320.png"
				+ "</imageSize1><clickUrl>http://adserver.example/click/" + id + "</clickUrl>" + cap + "</ad>";
	}

	/** A new manager (its own 5 s throttle) asks the ad server once; the click URL of the ad shown, or "none". */
	private static String pickAd(Activity host) {
		// slot replaces the content view, so each call starts from an empty slot.
		LinearLayout slot = slot(host);
		new SmartAdManager(host).attachAdwhirlToView(R.id.adwhirl_banner_view);
		AdWhirlLayout ads = (AdWhirlLayout) slot.getChildAt(0);
		assertTrue(AppHarness.idleUntil(() -> ads.getChildCount() > 0, 10000, 100));
		// A VDO banner as the first child means no house ad passed its caps.
		if (ads.getChildAt(0) instanceof VDOBannerView) {
			return "none";
		}
		ads.getChildAt(0).performClick();
		return shadowOf(host).getNextStartedActivity().getDataString();
	}

	private static LinearLayout slot(Activity host) {
		LinearLayout slot = new LinearLayout(host);
		slot.setId(R.id.adwhirl_banner_view);
		host.setContentView(slot);
		return slot;
	}

	/**
	 * Counts exact message matches only, so a line with other parameters is not counted.
	 */
	private static long flurry(String message) {
		return ShadowLog.getLogsForTag("FlurryAgent").stream().filter(item -> item.msg.equals(message)).count();
	}

	private static String serverLog() {
		// A missing or unreadable log gives an empty string, so a wait for a log line stays false
		// until the server writes it.
		try {
			return new String(Files.readAllBytes(Paths.get("target/feedserver.log")));
		} catch (Exception e) {
			return "";
		}
	}
}
