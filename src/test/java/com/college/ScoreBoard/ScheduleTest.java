/*
 * Checks the Schedule page: after launch it switches to the Schedule tab, then walks weeks and
 * conferences, opens recaps and previews from game rows, and falls back to sharing a game when a
 * row has no story or its story cannot be fetched. Waiting, row reading and catching the share
 * chooser come from the News test's helpers, and when a test rewrites a feed it starts from the
 * file under target/testdata.
 */
package com.college.ScoreBoard;

import static com.college.ScoreBoard.NewsTest.await;
import static com.college.ScoreBoard.NewsTest.launch;
import static com.college.ScoreBoard.NewsTest.list;
import static com.college.ScoreBoard.NewsTest.logs;
import static com.college.ScoreBoard.NewsTest.row;
import static com.college.ScoreBoard.NewsTest.shared;
import static com.college.ScoreBoard.NewsTest.shows;
import static com.college.ScoreBoard.NewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.college.ScoreBoardUtils.Conference;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Schedule page, one week of a conference. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * The order in which row joins a game row's views; "-" in the expected strings marks a hidden
	 * one, as row 1 hides the date that row 0 already shows for the same day.
	 */
	private static final int[] COLUMNS = {R.id.college_schedule_date, R.id.college_schedule_event_title, R.id.college_schedule_recap,
			R.id.college_schedule_team1_name, R.id.college_schedule_team1_score, R.id.college_schedule_team2_name,
			R.id.college_schedule_team2_score, R.id.college_schedule_gameTime};
	/**
	 * Suffix the app appends to a shared game's text; both game-share assertions end with it.
	 */
	private static final String SENT = "\n\nSent by a friend with College Basketball Scoreboard.  Check it out!\n\n"
			+ "http://market.android.com/search?q=pname:smartPhones.collegeScoreboard.basketball";

	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh("America/New_York", false);

	/**
	 * Starts on News, taps the Schedule tab and waits until its Top 25 week is loaded.
	 */
	private MainActivity schedule() {
		MainActivity activity = launch();
		activity.findViewById(R.id.schedule).performClick();
		await(() -> shows(activity, R.id.schedule_conf_name, "Top 25"));
		return activity;
	}

	@Test
	public void scheduleShowsTheWeekAndStepsThroughWeeksAndConferences() {
		MainActivity activity = schedule();
		assertEquals("Post Season", text(activity, R.id.schedule_week_number));
		ListView week = list(activity, R.id.list_schedules);
		assertEquals(10, week.getAdapter().getCount());
		// Before a game starts, the score columns hold team records such as 24-11 and the time
		// column holds the tip time and network, as row 5 shows.
		assertEquals("Thu,  Mar 15|NCAA Tournament - Second Round|RECAP|Western Kentucky|66|1 Kentucky|81|Final\nCBS", row(week, 0, COLUMNS));
		assertEquals("-|NCAA Tournament - Second Round|-|Lehigh|75|8 Duke|70|Final\nTNT", row(week, 1, COLUMNS));
		assertEquals("Sun,  Mar 18|NCAA Tournament - Third Round|-|California|24-11|4 North Carolina|30-5|12:15 PM\nCBS", row(week, 5, COLUMNS));
		assertEquals("-|NCAA Tournament - Third Round|PREVIEW|5 Kansas|30-6|6 Michigan State|29-7|9:40 PM\nTBS", row(week, 8, COLUMNS));
		// The footer's zone name depends on whether daylight time is in effect today, so the
		// expectation is computed the same way from the default zone.
		TimeZone zone = TimeZone.getDefault();
		assertEquals("* All Times Displayed in " + zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.LONG),
				row(week, 9, R.id.timezone_footer_text));

		// Week 19 is the last: next is disabled, and its listener drops a tap all the same.
		assertTrue(activity.findViewById(R.id.schedule_back).isEnabled());
		assertFalse(activity.findViewById(R.id.schedule_next).isEnabled());
		// Counts page-view log lines so the dropped tap is measured by what it did not start, not
		// only by the unchanged label.
		long views = logs("FlurryAgent", "onEvent Schedule Page View");
		activity.findViewById(R.id.schedule_next).performClick();
		// Gives a load the tap might have started time to finish before the checks.
		NewsTest.settle();
		assertEquals(views, logs("FlurryAgent", "onEvent Schedule Page View"));
		assertEquals("Post Season", text(activity, R.id.schedule_week_number));

		activity.findViewById(R.id.schedule_conf_name).performClick();
		// Changing the conference keeps the week, and SEC's Post Season week has 3 rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Conference.SEC.index(2));
		await(() -> shows(activity, R.id.schedule_conf_name, "SEC"));
		assertEquals(3, list(activity, R.id.list_schedules).getAdapter().getCount());

		activity.findViewById(R.id.schedule_week_number).performClick();
		AlertDialog weeks = ShadowAlertDialog.getLatestAlertDialog();
		// 19 weeks fill items 0 to 18, Week 1 to Post Season; tapping item 0 loads Week 1.
		assertEquals(19, weeks.getListView().getAdapter().getCount());
		assertEquals("Week 1", weeks.getListView().getAdapter().getItem(0).toString());
		assertEquals("Post Season", weeks.getListView().getAdapter().getItem(18).toString());
		shadowOf(weeks).clickOnItem(0);
		await(() -> shows(activity, R.id.schedule_week_number, "Week 1"));
		// The week change keeps SEC as the conference.
		assertEquals("SEC", text(activity, R.id.schedule_conf_name));
		assertEquals("Schedules Are Not Available for :\nBasketball - SEC - Week 1", row(list(activity, R.id.list_schedules), 0, R.id.error_footer_text));
		// Week 1 has no earlier week, so back is disabled; next still loads Week 2 and enables
		// back again.
		assertFalse(activity.findViewById(R.id.schedule_back).isEnabled());
		activity.findViewById(R.id.schedule_next).performClick();
		await(() -> shows(activity, R.id.schedule_week_number, "Week 2"));
		assertTrue(activity.findViewById(R.id.schedule_back).isEnabled());
	}

	@Test
	public void gamesOpenTheirRecapOrPreviewElseShareTheGame() {
		MainActivity activity = schedule();
		ListView week = list(activity, R.id.list_schedules);
		// Kept to check that closing the story puts this same page instance back.
		View page = ((ViewGroup) activity.findViewById(R.id.tab_content)).getChildAt(0);
		week.performItemClick(null, 0, 0);
		await(() -> activity.findViewById(R.id.headline_title) != null);
		// Row 0 carries RECAP, and its story title names the winner first with both scores.
		assertEquals("Recap: Kentucky 81, Western Kentucky 66", text(activity, R.id.headline_title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.headline_image).getVisibility());
		assertEquals("Kentucky opened the tournament with a 15-point win over Western Kentucky.\n\n"
				+ "The Wildcats led by 12 at the half and were never threatened after the break.\n\n"
				+ "Kentucky shot 52 percent from the field and outrebounded the Hilltoppers 38-27.\n\nExample Wire\nJane Doe",
				text(activity, R.id.headline_content));
		activity.findViewById(R.id.headline_close).performClick();
		await(() -> ((ViewGroup) activity.findViewById(R.id.tab_content)).getChildAt(0) == page);

		// Row 8 carries PREVIEW; the back key closes that story just as the close button did.
		week.performItemClick(null, 8, 8);
		await(() -> activity.findViewById(R.id.headline_title) != null);
		assertEquals("Preview: Michigan State vs. Kansas", text(activity, R.id.headline_title));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		await(() -> ((ViewGroup) activity.findViewById(R.id.tab_content)).getChildAt(0) == page);

		// Row 1 has neither recap nor preview, so the tap goes straight to the share chooser: the
		// subject lists team 2 first without its rank, while the text lists team 1 first with two
		// spaces between fields.
		week.performItemClick(null, 1, 1);
		Intent game = shared(activity);
		assertEquals("Duke vs Lehigh on Thu,  Mar 15", game.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Lehigh  75  Duke  70 - Final" + SENT, game.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aRecapThatCannotBeFetchedSharesTheGameInstead() throws Exception {
		// Swaps the recap id in the shipped feed so row 0 keeps its RECAP label while its recap
		// cannot be fetched.
		String feed = new String(Files.readAllBytes(Paths.get("target/testdata/schedules/2.xml")), "UTF-8");
		AppHarness.write("schedules/2.xml", feed.replace("<recap id=\"9001\"/>", "<recap id=\"9404\"/>"));
		MainActivity activity = schedule();
		assertEquals("RECAP", row(list(activity, R.id.list_schedules), 0, R.id.college_schedule_recap));
		list(activity, R.id.list_schedules).performItemClick(null, 0, 0);
		// Peeks so the intent stays queued for shared to take.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent game = shared(activity);
		assertEquals("Kentucky vs Western Kentucky on Thu,  Mar 15", game.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Western Kentucky  66  Kentucky  81 - Final" + SENT, game.getStringExtra(Intent.EXTRA_TEXT));
		// No story page was opened, only the share.
		assertNull(activity.findViewById(R.id.headline_title));
	}
}
