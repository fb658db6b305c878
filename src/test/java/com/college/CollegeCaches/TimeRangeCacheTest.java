/*
 * Tests TimeRangeCache's windows for today's basketball games. A game opens a window ten minutes
 * before its start, or five for the primary team, and a game starting inside an open window
 * extends that window. setUp pins the default zone so the device's day matches the New York day
 * being queried. games() rewrites the feed the harness serves before each update. Failed downloads
 * keep the windows for two tries and clear them on the third.
 */
package com.college.CollegeCaches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.college.ScoreBoard.AppHarness;
import com.college.ScoreBoardUtils.CollegeDataManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Today's game windows (with com.SmartTime.DateRange): lead-ins, merged windows, failed downloads. */
@RunWith(RobolectricTestRunner.class)
public class TimeRangeCacheTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, false);

	private static final long MINUTE = 60000L;
	private long now;

	@Before
	public void setUp() throws Exception {
		// loads CollegeDataManager (its season starts take the zone of that moment) before the zone changes
		CollegeDataManager.getWeekNumber(2);
		ZonedDateTime ny = ZonedDateTime.now(ZoneId.of("America/New_York"));
		// Only the last seconds before an hour that changes which zone is picked below (midnight
		// through 04:00) need waiting out.
		if ((ny.getHour() < 4 || ny.getHour() == 23) && ny.getMinute() == 59 && ny.getSecond() >= 50) {
			// keep the test clear of a day change in the zone chosen below
			Thread.sleep((61 - ny.getSecond()) * 1000L);
			ny = ZonedDateTime.now(ZoneId.of("America/New_York"));
		}
		// The app asks for games from 04:xx of the device's day to 04:xx of the next and compares them as
		// New York times: before 04:00 in New York a device zone still on the day before must be used.
		if (ny.getHour() < 4) {
			// Picks a whole-hour offset where it is still 23:xx of the day before. At 02:30 New
			// York time on UTC-5 this gives -5 - 2 - 1 = -8, so GMT-08:00 reads 23:30.
			int offset = ny.getOffset().getTotalSeconds() / 3600 - ny.getHour() - 1;
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		} else {
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		}
		// Cut to whole seconds because feed times carry seconds only, so window bounds later match
		// Date strings exactly.
		now = System.currentTimeMillis() / 1000 * 1000;
	}

	/** Writes today's basketball games: pairs of minutes from now and the team's college id. */
	private void games(Object... startsAndTeams) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		StringBuilder xml = new StringBuilder("<games>");
		for (int i = 0; i < startsAndTeams.length; i += 2) {
			// Ids are the pair index, so each game is distinct. Only the home college id varies,
			// and the visitor is always "v".
			xml.append("<game id=\"").append(i).append("\" sportId=\"2\"><status>Pre-Game</status><homeTeam id=\"1\" collegeId=\"")
					.append(startsAndTeams[i + 1]).append("\"/><visitingTeam id=\"2\" collegeId=\"v\"/><datetime>")
					.append(format.format(new Date(now + (Integer) startsAndTeams[i] * MINUTE))).append("</datetime></game>");
		}
		AppHarness.write("games.xml", xml.append("</games>").toString());
	}

	@Test
	public void gamesOpenWindowsTenMinutesEarlyAndThePrimaryTeamFiveMinutesEarly() throws Exception {
		TimeRangeCache cache = TimeRangeCache.getInstance();
		assertTrue(cache.shouldUpdateGameTimeRanges(2));
		assertFalse(cache.isCurrentTimeInGameDateRange(2));
		// A start 13 minutes away is still outside the ten-minute lead-in, so no window is open
		// yet.
		games(13, "p");
		cache.updateGameTimeRanges(2, "p");
		assertFalse(cache.shouldUpdateGameTimeRanges(2));
		// Timers are kept per sport, so updating sport 2 leaves sport 1 due.
		assertTrue(cache.shouldUpdateGameTimeRanges(1));
		assertFalse(cache.isCurrentTimeInGameDateRange(2));
		assertFalse(cache.isCurrentTimeInPrimaryTeamDateRange(2));

		// Seven minutes falls inside the ten-minute lead-in but outside the primary team's five.
		games(7, "p");
		cache.updateGameTimeRanges(2, "p");
		assertTrue(cache.isCurrentTimeInGameDateRange(2));
		assertFalse(cache.isCurrentTimeInPrimaryTeamDateRange(2));
		assertFalse(cache.isCurrentTimeInGameDateRange(1));

		// Only "p" is the primary team, so "q" three minutes away opens only the general window.
		games(3, "q", 13, "p");
		cache.updateGameTimeRanges(2, "p");
		assertTrue(cache.isCurrentTimeInGameDateRange(2));
		assertFalse(cache.isCurrentTimeInPrimaryTeamDateRange(2));

		games(3, "p");
		cache.updateGameTimeRanges(2, "p");
		assertTrue(cache.isCurrentTimeInPrimaryTeamDateRange(2));
	}

	@Test
	public void aGameStartingInsideAWindowExtendsIt() throws Exception {
		games(20, "a", 50, "b");
		TimeRangeCache cache = TimeRangeCache.getInstance();
		cache.updateGameTimeRanges(2, "p");
		Field field = TimeRangeCache.class.getDeclaredField("mBasketballDateRangeList");
		field.setAccessible(true);
		List<?> ranges = (List<?>) field.get(cache);
		assertEquals(1, ranges.size());
		// The window starts at 20 - 10 = 10 minutes from now and ends four hours after the last
		// start. The game at 50 begins inside the first window, so both share one entry.
		assertEquals(new Date(now + 10 * MINUTE) + " - " + new Date(now + 50 * MINUTE + 4 * 60 * MINUTE), ranges.get(0).toString());
		assertFalse(cache.isCurrentTimeInGameDateRange(2));
	}

	@Test
	public void failedDownloadsKeepTheWindowsUntilTheRetryLimit() throws Exception {
		games(5, "a");
		TimeRangeCache cache = TimeRangeCache.getInstance();
		cache.updateGameTimeRanges(2, "p");
		assertTrue(cache.isCurrentTimeInGameDateRange(2));
		AppHarness.stopServer();
		// Two failures keep the windows, and the third clears them.
		cache.updateGameTimeRanges(2, "p");
		cache.updateGameTimeRanges(2, "p");
		assertTrue(cache.isCurrentTimeInGameDateRange(2));
		cache.updateGameTimeRanges(2, "p");
		assertFalse(cache.isCurrentTimeInGameDateRange(2));

		// a success starts the count again
		AppHarness.testData();
		games(5, "a");
		// A success resets the failure count, so one later failure leaves the window in place.
		cache.updateGameTimeRanges(2, "p");
		assertTrue(cache.isCurrentTimeInGameDateRange(2));
		AppHarness.stopServer();
		cache.updateGameTimeRanges(2, "p");
		assertTrue("one failure after a success cleared the windows", cache.isCurrentTimeInGameDateRange(2));
	}
}
