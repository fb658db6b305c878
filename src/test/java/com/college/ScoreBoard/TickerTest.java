/*
 * Drives MainActivity's scrolling ticker under Robolectric. Each test writes a games feed through
 * AppHarness, saves the default basketball conference in prefs, launches, and polls the ticker's
 * TextView until it matches the expected text. games() also shifts the JVM default time zone so
 * the games fall inside the device's today, and game() builds one game element. Ticker items are
 * joined by SEP, which also opens and closes the text.
 */
package com.college.ScoreBoard;

import static com.college.ScoreBoard.SettingsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.JalriZo.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Inside today's game windows the default conference's live games scroll in the ticker, else its headlines. */
@RunWith(RobolectricTestRunner.class)
public class TickerTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, false);

	/**
	 * One hour in milliseconds; also used as an int offset for SimpleTimeZone.
	 */
	private static final int HOUR = 3600000;
	private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");
	private static final String SEP = "  \u2022  ";
	/**
	 * Expected ticker text for default conference 10, whose news header reads Southeastern (SEC):
	 * three headlines, each framed by SEP.
	 */
	private static final String SEC_HEADLINES = SEP + "Wildcats roll past Hilltoppers in opener" + SEP + "Kentucky and Florida meet again"
			+ SEP + "Vanderbilt draws Indiana" + SEP;

	/**
	 * Games begun ageHours ago, in New York time. The app's "today" runs from 04:mm device time, and the feed compares it with
	 * New York times; a device 4 h plus the age behind New York has the games in its today at any hour of the run.
	 */
	private static String games(double ageHours, String... games) {
		long now = System.currentTimeMillis();
		// Worked example with ageHours 1 and New York on standard time: the offset is -5 h, minus
		// 5 h, giving a device zone of UTC-10. The int cast holds for small ages, for example 8.5
		// h is 30600000.
		TimeZone.setDefault(new SimpleTimeZone(NEW_YORK.getOffset(now) - (int) ((4 + ageHours) * HOUR), "device"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(NEW_YORK);
		// Every WHEN placeholder gets the same start time, written in New York time without a zone
		// suffix.
		return "<games>" + String.join("", games).replace("WHEN", format.format(new Date(now - (long) (ageHours * HOUR))))
				+ "</games>";
	}

	/** A basketball game in its second half: home and visitor as "nick conferenceId rank points". */
	private static String game(int id, String status, String quarter, String home, String visitor) {
		// Fields are split on spaces: [0] a name whose underscores become spaces in nick, [1]
		// conferenceId, [2] rank (written as given, so "_" is kept literally), and [3] points.
		String[] h = home.split(" ");
		String[] v = visitor.split(" ");
		// Team ids are the game id followed by 1 for home and 2 for visitor, for example 11 and 12
		// for game 1. Every game gets clock 05:12 and segment number 2.
		return "<game id=\"" + id + "\" sportId=\"2\"><status>" + status + "</status>"
				+ "<homeTeam id=\"" + id + "1\" name=\"" + h[0] + "\" nick=\"" + h[0].replace('_', ' ') + "\" rank=\"" + h[2] + "\" conferenceId=\"" + h[1] + "\"/>"
				+ "<visitingTeam id=\"" + id + "2\" name=\"" + v[0] + "\" nick=\"" + v[0].replace('_', ' ') + "\" rank=\"" + v[2] + "\" conferenceId=\"" + v[1] + "\"/>"
				+ "<datetime>WHEN</datetime><score time=\"05:12\" quarter=\"" + quarter + "\" segmentNumber=\"2\" activeState=\"true\">"
				+ "<homeTeamScore pointTotal=\"" + h[3] + "\"/><visitorTeamScore pointTotal=\"" + v[3] + "\"/></score></game>";
	}

	private static MainActivity launch(String defaultConference) {
		// Saved before the activity is built, so startup already reads this conference.
		PrefUtils.saveString(RuntimeEnvironment.getApplication(), "default_bb_conf", defaultConference);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String ticker(MainActivity activity) {
		// Non-breaking spaces are turned into plain ones so that expected strings can use ordinary
		// spaces.
		return ((TextView) activity.findViewById(R.id.scrollText)).getText().toString().replace('\u00a0', ' ');
	}

	private static String awaitTicker(MainActivity activity, String expected) {
		// The wait result is ignored on purpose: returning the current text lets the caller's
		// assertEquals report what the ticker actually showed when the wait timed out.
		AppHarness.idleUntil(() -> ticker(activity).equals(expected), 20000, 1000);
		return ticker(activity);
	}

	@Test
	public void liveGamesOfTheDefaultConferenceLeadTheTickerInsideTodaysWindow() throws Exception {
		// The Top 25 (ranked) game comes first in time; the ACC game's quarter is missing, so its segment number is read.
		AppHarness.write("games.xml", games(1, game(1, "In-Progress", "2", "Wildcats 10 1 50", "Hilltoppers 5 _ 44"),
				game(2, "In-Progress", "", "Blue_Devils 6 _ 38", "Mountain_Hawks 24 _ 40"),
				game(3, "Final", "2", "Gators 10 _ 71", "Cavaliers 6 _ 45")));
		// The visitor and its points come first, then the home team, then the period and a clock
		// of 5:12. Game 1 has no team in conference 6 but carries rank 1, and game 3, being Final,
		// is left out.
		String live = SEP + "Mountain Hawks 40 Blue Devils 38 (2nd 5:12)" + SEP + "Hilltoppers 44 Wildcats 50 (2nd 5:12)" + SEP;
		assertEquals(live, awaitTicker(launch("6"), live));
	}

	@Test
	public void headlinesOfTheDefaultConferenceOutsideTheWindowsWhateverConferenceIsShown() {
		// Conference 10 is the SEC, as the news header checked below confirms.
		MainActivity activity = launch("10");
		assertEquals(SEC_HEADLINES, awaitTicker(activity, SEC_HEADLINES));
		assertTrue(shown(activity, R.id.list_news, R.id.news_conf_name, "Southeastern  (SEC)"));

		// Top 25 on screen (its own headlines cached), then the next refresh still scrolls the SEC's.
		activity.findViewById(R.id.news_conf_name).performClick();
		// Item 0 of the conference chooser is Top 25, as the next check shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(shown(activity, R.id.list_news, R.id.news_conf_name, "Top 25"));
		// The condition never holds, so this only lets time pass until the next refresh has run;
		// the ticker must still show the default conference's headlines, not those of Top 25 on
		// screen.
		AppHarness.idleUntil(() -> false, 1000, 61000);
		assertEquals(SEC_HEADLINES, ticker(activity));
	}

	@Test
	public void aWindowWithoutLiveGamesScrollsHeadlines() throws Exception {
		// Both games are final, one of them final overtime, so the window opens with nothing live
		// and headlines scroll.
		AppHarness.write("games.xml", games(1, game(1, "Final", "2", "Wildcats 10 1 50", "Hilltoppers 5 _ 44"),
				game(2, "final overtime", "5", "Gators 10 _ 71", "Cavaliers 6 _ 75")));
		assertEquals(SEC_HEADLINES, awaitTicker(launch("10"), SEC_HEADLINES));
	}

	@Test
	public void aGameBegunOverFourHoursAgoNoLongerOpensAWindow() throws Exception {
		// The game is still In-Progress, but starting 4.5 h ago (the device zone shifted by 8.5 h)
		// it no longer counts, so headlines scroll.
		AppHarness.write("games.xml", games(4.5, game(1, "In-Progress", "2", "Wildcats 10 1 50", "Hilltoppers 5 _ 44")));
		assertEquals(SEC_HEADLINES, awaitTicker(launch("10"), SEC_HEADLINES));
	}
}
