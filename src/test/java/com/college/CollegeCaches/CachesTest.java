/*
 * Tests the game, headline and schedule caches against the feed server's test data. Each cache
 * keys its data by sport and conference, plus week where needed, and marks a key fresh after an
 * update. Each keeps its data through a run of failed downloads and clears it once the failures go
 * past RETRY_MAX.
 */
package com.college.CollegeCaches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.college.Objects.CollegeHeadline;
import com.college.ScoreBoard.AppHarness;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game, headline and schedule caches: timers, retry counters, keys, news paging. */
@RunWith(RobolectricTestRunner.class)
public class CachesTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, false);

	/**
	 * The number of failed updates each cache absorbs; the sixth failure in a row clears the key.
	 */
	private static final int RETRY_MAX = 5;

	@Test
	public void gameCacheTimersKeysAndRetries() throws Exception {
		CollegeGameCache cache = CollegeGameCache.getInstance();
		assertTrue(cache.shouldUpdateWeeksGames(2, "9999"));
		cache.updateWeekGames(2, "9999");
		// The key just updated is fresh, while other conferences or weeks of the same sport still
		// need an update.
		assertFalse(cache.shouldUpdateWeeksGames(2, "9999"));
		assertEquals(14, cache.getWeekGameTotal(2, "9999"));
		assertTrue(cache.shouldUpdateWeeksGames(2, "6"));
		assertTrue(cache.shouldUpdateWeeksGames(1, "9999"));
		// A key that was never updated returns an empty list, not null.
		assertEquals(0, cache.getWeekGames(1, "9999").size());
		cache.updateWeekGames(2, "6");
		assertEquals(5, cache.getWeekGameTotal(2, "6"));
		// Updating conference "6" leaves the "9999" games alone, so entries are stored per key.
		assertEquals(14, cache.getWeekGameTotal(2, "9999"));

		assertTrue(cache.shouldUpdateLiveGames(2));
		// Live games are tracked per sport only, and sport 1 stays at zero.
		cache.updateLiveGames(2, "9999", null);
		assertFalse(cache.shouldUpdateLiveGames(2));
		assertTrue(cache.shouldUpdateLiveGames(1));
		assertEquals(4, cache.getLiveGameTotal(2));
		assertEquals(0, cache.getLiveGameTotal(1));

		AppHarness.stopServer();
		// These updates skip the timer check, so every call is a failed download.
		for (int i = 0; i < RETRY_MAX; i++) {
			cache.updateWeekGames(2, "9999");
			cache.updateLiveGames(2, "9999", null);
		}
		assertEquals(14, cache.getWeekGameTotal(2, "9999"));
		assertEquals(4, cache.getLiveGameTotal(2));
		cache.updateWeekGames(2, "9999");
		cache.updateLiveGames(2, "9999", null);
		// The sixth failure clears both lists, but the other conference key keeps its five games.
		assertEquals(0, cache.getWeekGameTotal(2, "9999"));
		assertEquals(0, cache.getLiveGameTotal(2));
		assertEquals(5, cache.getWeekGameTotal(2, "6"));
	}

	@Test
	public void headlineCacheTimersPagingAndRetries() throws Exception {
		CollegeHeadlineCache cache = CollegeHeadlineCache.getInstance();
		assertTrue(cache.shouldUpdateNews(2, "9999"));
		cache.updateHeadlines(2, "9999");
		assertFalse(cache.shouldUpdateNews(2, "9999"));
		assertTrue(cache.shouldUpdateNews(1, "9999"));
		assertTrue(cache.shouldUpdateNews(2, "6"));
		assertEquals(20, cache.getHeadlineTotal(2, "9999"));

		ArrayList<CollegeHeadline> more = cache.getMoreHeadlines(2, "9999");
		// getMoreHeadlines fetches the next page without storing it, so the total stays 20 until
		// addToHeadlineList runs.
		assertEquals(8, more.size());
		assertEquals("1021", more.get(0).storyId);
		assertEquals(20, cache.getHeadlineTotal(2, "9999"));
		ArrayList<CollegeHeadline> held = cache.getHeadlines(2, "9999");
		cache.addToHeadlineList(more, 2, "9999");
		assertEquals(28, cache.getHeadlineTotal(2, "9999"));
		// The list handed out before the append still has its 20 entries.
		assertEquals(20, held.size());
		assertEquals("1021", cache.getHeadlineAtIndex(20, 2, "9999").storyId);
		cache.addToHeadlineList(more, 2, "9999");
		// Appending the same page again changes nothing, so stories whose ids are already held are
		// skipped.
		assertEquals(28, cache.getHeadlineTotal(2, "9999"));
		assertEquals(0, cache.getMoreHeadlines(2, "9999").size());

		AppHarness.stopServer();
		for (int i = 0; i < RETRY_MAX; i++) {
			cache.updateHeadlines(2, "9999");
		}
		assertEquals(28, cache.getHeadlineTotal(2, "9999"));
		cache.updateHeadlines(2, "9999");
		assertEquals(0, cache.getHeadlineTotal(2, "9999"));
	}

	@Test
	public void scheduleCacheTimersKeysAndRetries() throws Exception {
		CollegeScheduleCache cache = CollegeScheduleCache.getInstance();
		assertTrue(cache.shouldUpdateLeagueSchedule(2, 19, "9999"));
		cache.updateLeagueSchedule(2, 19, "9999");
		assertFalse(cache.shouldUpdateLeagueSchedule(2, 19, "9999"));
		assertTrue(cache.shouldUpdateLeagueSchedule(2, 18, "9999"));
		assertTrue(cache.shouldUpdateLeagueSchedule(1, 19, "9999"));
		assertEquals(9, cache.getLeagueScheduleTotal(2, 19, "9999"));
		// Entries come back in feed order, so index 0 is the first schedule served.
		assertEquals("5001", cache.getLeagueScheduleAtIndex(0, 2, 19, "9999").gameId);

		AppHarness.stopServer();
		for (int i = 0; i < RETRY_MAX; i++) {
			cache.updateLeagueSchedule(2, 19, "9999");
		}
		assertEquals(9, cache.getLeagueScheduleTotal(2, 19, "9999"));
		cache.updateLeagueSchedule(2, 19, "9999");
		assertEquals(0, cache.getLeagueScheduleTotal(2, 19, "9999"));
		// After the retry limit clears the list, the key still counts as fresh, so no update is
		// due.
		assertFalse(cache.shouldUpdateLeagueSchedule(2, 19, "9999"));
	}
}
