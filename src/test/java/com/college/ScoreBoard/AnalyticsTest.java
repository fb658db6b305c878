/*
 * Reads FlurryAgent log lines to check session and page-view calls. sessions() keeps only the
 * messages that contain "Session". The tab test compares only the messages added after the splash
 * is gone. Stopping an activity must end its session and starting it again must open a new one,
 * for both the main screen and the settings screen.
 */
package com.college.ScoreBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** A Flurry session per activity start and stop, a page view and an event per tab. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, true);

	private static final String START = "onStartSession FLURRY-KEY-BASKETBALL";

	@Test
	public void sessionPerStartAndStopAndAnEventPerTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertEquals(Arrays.asList(START), sessions());
		assertTrue(AppHarness.idleUntil(() -> activity.findViewById(R.id.splash_image).getVisibility() == View.GONE
				&& flurry().contains("onEvent News Page View"), 10000, 200));
		// Only lines logged after this count are compared, so the launch's own News events do not
		// upset the expected order.
		int seen = flurry().size();
		activity.findViewById(R.id.scores).performClick();
		activity.findViewById(R.id.schedule).performClick();
		assertTrue(AppHarness.idleUntil(() -> flurry().contains("onEvent Schedule Page View"), 10000, 200));
		// Each tab switch is expected to log onPageView and then its named event, in click order.
		assertEquals(Arrays.asList("onPageView", "onEvent Scores Page View", "onPageView", "onEvent Schedule Page View"),
				flurry().subList(seen, flurry().size()).stream().filter(m -> m.contains("Page")).collect(Collectors.toList()));

		controller.pause().stop();
		assertEquals(Arrays.asList(START, "onEndSession"), sessions());
		// The session list only grows, so a restart must add a second start message after the end
		// message.
		controller.start();
		assertEquals(Arrays.asList(START, "onEndSession", START), sessions());
	}

	@Test
	public void settingsHaveTheirOwnSession() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		assertEquals(Arrays.asList(START), sessions());
		controller.pause().stop();
		assertEquals(Arrays.asList(START, "onEndSession"), sessions());
	}

	private static List<String> flurry() {
		return ShadowLog.getLogsForTag("FlurryAgent").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static List<String> sessions() {
		return flurry().stream().filter(m -> m.contains("Session")).collect(Collectors.toList());
	}
}
