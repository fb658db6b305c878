/*
 * Checks the Scores page: the Top 25 games with half, overtime and total columns and the live
 * leader line, sharing a game from its row, stepping and picking conferences, a refresh after the
 * games feed changes, and that a second tap during a load is dropped. Waiting, row reading and the
 * share chooser come from the News test's helpers.
 */
package com.college.ScoreBoard;

import static com.college.ScoreBoard.NewsTest.await;
import static com.college.ScoreBoard.NewsTest.launch;
import static com.college.ScoreBoard.NewsTest.list;
import static com.college.ScoreBoard.NewsTest.logs;
import static com.college.ScoreBoard.NewsTest.row;
import static com.college.ScoreBoard.NewsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.college.CollegeCaches.CollegeGameCache;
import com.college.ScoreBoardUtils.Conference;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Scores page. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {
	/**
	 * Per game: each team's name, two halves, overtime and total, then the phase and the leader
	 * line; empty cells show as blank, not "-".
	 */
	private static final int[] COLUMNS = {R.id.team1, R.id.team1H1, R.id.team1H2, R.id.team1OT, R.id.team1score, R.id.team2,
			R.id.team2H1, R.id.team2H2, R.id.team2OT, R.id.team2score, R.id.phase, R.id.gameLeader1};

	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh("America/New_York", false);

	private MainActivity scores() {
		MainActivity activity = launch();
		activity.findViewById(R.id.scores).performClick();
		await(() -> shows(activity, R.id.scores_conf_name, "Top 25"));
		return activity;
	}

	@Test
	public void scoresShowTheWeeksGamesStepConferencesAndShareAGame() {
		MainActivity activity = scores();
		// Opening Scores logs the ad load exactly once under the VDO tag.
		assertEquals(1, logs("VDO", "loadAndDisplayAd 3.0"));
		ListView games = list(activity, R.id.list_scores);
		assertEquals(15, games.getAdapter().getCount());
		assertEquals("Iowa State|30|35||65|12 Baylor|38|34||72|Final|", row(games, 0, COLUMNS));
		// Row 2 went to overtime: OT columns 11 and 6, phase "Final OT", and Lehigh's 30 + 34 + 11
		// = 75.
		assertEquals("Lehigh|30|34|11|75|8 Duke|31|33|6|70|Final OT|", row(games, 2, COLUMNS));
		// A live game's phase reads clock and half, and its leader line holds a play description.
		assertEquals("California|33|19||52|4 North Carolina|40|22||62|8:41 in 2nd|Harper layup, assist by Wells", row(games, 6, COLUMNS));
		assertEquals("11 Florida State|21|||21|7 Ohio State|24|||24|6:12 in 1st|Dalton misses three-point jumper", row(games, 7, COLUMNS));
		TimeZone zone = TimeZone.getDefault();
		assertEquals("* All Times Displayed in " + zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.LONG),
				row(games, 14, R.id.timezone_footer_text));

		// The share tap goes to the row's clickArea view, not through performItemClick.
		games.getAdapter().getView(3, null, games).findViewById(R.id.clickArea).performClick();
		Intent shared = NewsTest.shared(activity);
		assertEquals("Norfolk State vs Missouri on Fri,  Mar 16", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text lists team 1 first and gives each team's score on a line under its short
		// name.
		assertEquals("- College Basketball Scoreboard -\n\nNorfolk State vs Missouri on Fri,  Mar 16\nNSU : 86\nMIZZ : 84\nFinal\n\n"
				+ "Sent using the College Basketball Scoreboard App. Check it out!\n\n"
				+ "http://market.android.com/search?q=pname:smartPhones.collegeScoreboard.basketball", shared.getStringExtra(Intent.EXTRA_TEXT));

		assertFalse(activity.findViewById(R.id.scores_back).isEnabled());
		activity.findViewById(R.id.scores_next).performClick();
		await(() -> shows(activity, R.id.scores_conf_name, "America East"));
		assertEquals("Games Are Not Available for :\nBasketball - Am. East", row(list(activity, R.id.list_scores), 0, R.id.error_footer_text));

		activity.findViewById(R.id.scores_conf_name).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Conference.SEC.index(2));
		await(() -> shows(activity, R.id.scores_conf_name, "Southeastern  (SEC)"));
		ListView sec = list(activity, R.id.list_scores);
		assertEquals(5, sec.getAdapter().getCount());
		assertEquals("Virginia|22|23||45|Florida|33|38||71|Final|", row(sec, 0, COLUMNS));
	}

	@Test
	public void scoresRefreshThemselvesWhenTheFeedChanges() throws Exception {
		MainActivity activity = scores();
		ListView games = list(activity, R.id.list_scores);
		String feed = new String(Files.readAllBytes(Paths.get("target/testdata/games.xml")), "UTF-8");
		// Moves game 6 on: clock 08:41 to 07:05, second half 22 to 25, total 62 to 65, and a new
		// leader line.
		AppHarness.write("games.xml", feed.replace("time=\"08:41\"", "time=\"07:05\"")
				.replace("pointTotal=\"62\" pointQ1=\"40\" pointQ2=\"22\"", "pointTotal=\"65\" pointQ1=\"40\" pointQ2=\"25\"")
				.replace("Harper layup, assist by Wells", "Wells three-pointer"));
		// Stands in for the 30 s that the games stay cached (their time stamps read the real clock): without them
		// the cache fetches anew. The page asks every 60 s of the main looper's clock.
		Field cached = CollegeGameCache.class.getDeclaredField("mWeekGamesCache");
		cached.setAccessible(true);
		// Clears the cached weeks while holding the map's own lock, so the next poll reads the
		// rewritten file.
		Map<?, ?> weeks = (Map<?, ?>) cached.get(CollegeGameCache.getInstance());
		synchronized (weeks) {
			weeks.clear();
		}
		// Polls every 5000 ms for up to 15000 ms until row 6 ends with the new total, clock and
		// leader; the full row is then checked so the other columns stay as they were.
		assertTrue(AppHarness.idleUntil(() -> row(games, 6, COLUMNS).endsWith("|65|7:05 in 2nd|Wells three-pointer"), 15000, 5000));
		assertEquals("California|33|19||52|4 North Carolina|40|25||65|7:05 in 2nd|Wells three-pointer", row(games, 6, COLUMNS));
	}

	@Test
	public void aTapDuringALoadIsIgnored() throws Exception {
		MainActivity activity = scores();
		long views = logs("FlurryAgent", "onEvent Scores Page View");
		activity.findViewById(R.id.scores_next).performClick();
		// Stops with the spinner showing, so the second next tap lands mid-load.
		NewsTest.runUntilLoading(activity);
		activity.findViewById(R.id.scores_next).performClick();
		await(() -> shows(activity, R.id.scores_conf_name, "America East"));
		NewsTest.settle();
		// Exactly one more page view means the second tap started nothing.
		assertEquals(views + 1, logs("FlurryAgent", "onEvent Scores Page View"));
	}
}
