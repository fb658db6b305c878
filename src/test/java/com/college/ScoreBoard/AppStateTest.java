/*
 * Checks that MainActivity keeps its chosen page, schedule week and conference across
 * controller.recreate(), and that it ignores a last-non-configuration value it cannot use.
 * pickConference opens the conference chooser from a page title and clicks an entry in the newest
 * alert dialog.
 */
package com.college.ScoreBoard;

import static com.college.ScoreBoard.SettingsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.college.ScoreBoardUtils.Conference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A configuration change keeps the page, the week and the conference. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, false);

	private static void pickConference(MainActivity main, int title, Conference conference) {
		main.findViewById(title).performClick();
		// The position clicked comes from Conference.index(2), so the dialog's item order has to
		// match it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(conference.index(2));
	}

	@Test
	public void pageWeekAndConferenceOutliveARecreation() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertTrue(shown(main, R.id.list_news, R.id.news_conf_name, "Top 25"));

		main.findViewById(R.id.schedule).performClick();
		assertTrue(shown(main, R.id.list_schedules, R.id.schedule_week_number, "Post Season"));
		// Going back one week from the default Post Season gives Week 18, a week that is not the
		// default, for the recreation to keep.
		main.findViewById(R.id.schedule_back).performClick();
		assertTrue(shown(main, R.id.list_schedules, R.id.schedule_week_number, "Week 18"));
		pickConference(main, R.id.schedule_conf_name, Conference.SEC);
		assertTrue(shown(main, R.id.list_schedules, R.id.schedule_conf_name, "SEC"));
		// recreate returns a new activity instance, so main must be reassigned before any further
		// lookups.
		main = controller.recreate().get();
		assertTrue(shown(main, R.id.list_schedules, R.id.schedule_week_number, "Week 18"));
		assertEquals("SEC", ((TextView) main.findViewById(R.id.schedule_conf_name)).getText().toString());
		assertTrue(main.findViewById(R.id.schedule).isSelected());
		// A recreation restores state instead of relaunching, so the splash stays gone.
		assertEquals(View.GONE, main.findViewById(R.id.splash_image).getVisibility());

		main.findViewById(R.id.scores).performClick();
		// The conference chosen on Schedule carries over to Scores, where it shows under its long
		// name.
		assertTrue(shown(main, R.id.list_scores, R.id.scores_conf_name, "Southeastern  (SEC)"));
		pickConference(main, R.id.scores_conf_name, Conference.ACC);
		assertTrue(shown(main, R.id.list_scores, R.id.scores_conf_name, "Atlantic Coast (ACC)"));
		main = controller.recreate().get();
		assertTrue(shown(main, R.id.list_scores, R.id.scores_conf_name, "Atlantic Coast (ACC)"));

		main.findViewById(R.id.news).performClick();
		assertTrue(shown(main, R.id.list_news, R.id.news_conf_name, "Atlantic Coast (ACC)"));
		main = controller.recreate().get();
		assertTrue(shown(main, R.id.list_news, R.id.news_conf_name, "Atlantic Coast (ACC)"));
		assertTrue(main.findViewById(R.id.news).isSelected());
	}

	@Test
	public void anUnreadableStateStartsAsALaunch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// Set before setup so onCreate sees it. The activity is expected to treat it as absent,
		// show the splash and open News on the default conference.
		shadowOf(controller.get()).setLastNonConfigurationInstance("2&week&33&10");
		MainActivity main = controller.setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.splash_image).getVisibility());
		assertTrue(shown(main, R.id.list_news, R.id.news_conf_name, "Top 25"));
	}
}
