/*
 * Unit-tests the static helpers of CollegeDataManager, imported wholesale, against hand-built
 * CollegeGame, CollegeSchedule and CollegeHeadline objects whose public fields are set directly.
 * Each test runs with the default time zone set to the zone of the class's footballSeasonStart
 * calendar, read by reflection, and the previous zone is restored afterwards. Expected values that
 * depend on the clock are computed from System.currentTimeMillis inside the test rather than
 * fixed. Sport 1 is football and sport 2 basketball throughout.
 */
package com.college.ScoreBoardUtils;

import static com.college.ScoreBoardUtils.CollegeDataManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game and schedule phases, phase texts, weeks, query strings, headline times and schedule dates. */
@RunWith(RobolectricTestRunner.class)
public class CollegeDataManagerTest {
	/**
	 * Durations in milliseconds.
	 */
	private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	/**
	 * The zone in force before the test, put back in tearDown so later tests in the same JVM are
	 * unaffected.
	 */
	private TimeZone saved;

	@Before
	public void setUp() throws Exception {
		saved = TimeZone.getDefault();
		// The season starts are wall times of the zone the class was loaded in: expect in that zone.
		Field start = CollegeDataManager.class.getDeclaredField("footballSeasonStart");
		start.setAccessible(true);
		TimeZone.setDefault(((GregorianCalendar) start.get(null)).getTimeZone());
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(saved);
	}

	/**
	 * Sets only the four fields the phase and text helpers read; all others keep their defaults.
	 */
	private static CollegeGame game(String status, String quarter, String active, String time) {
		CollegeGame game = new CollegeGame();
		game.status = status;
		game.scoreQuarter = quarter;
		game.scoreActiveState = active;
		game.scoreTime = time;
		return game;
	}

	private static CollegeGame team(String id, String home, String visitor, String status) {
		// Gives quarter 1, active, at 10:00, so only status and the team ids differ between games.
		CollegeGame game = game(status, "1", "true", "10:00");
		game.gameId = id;
		game.homeTeamCollegeId = home;
		game.visitingTeamCollegeId = visitor;
		return game;
	}

	private static CollegeSchedule schedule(String status, String year, String month, String day, String time) {
		CollegeSchedule schedule = new CollegeSchedule();
		schedule.status = status;
		schedule.dateYear = year;
		schedule.dateMonth = month;
		schedule.dateDay = day;
		schedule.time = time;
		// timeTBA is true exactly when no time is given.
		schedule.timeTBA = time == null;
		return schedule;
	}

	private static String ny(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		return format.format(date);
	}

	@Test
	public void gameAndSchedulePhases() {
		// Status is matched regardless of case. Quarter 2 with active state false is halftime;
		// quarters 5 to 11 map to overtimes 1 to 7, and 12 falls out to PHASE_ERROR.
		assertEquals(PHASE_QUARTER_1, calculateGamePhaseType(game("In-Progress", "1", "true", "")));
		assertEquals(PHASE_HALFTIME, calculateGamePhaseType(game("In-Progress", "2", "false", "")));
		assertEquals(PHASE_QUARTER_2, calculateGamePhaseType(game("in-progress", "2", "true", "")));
		assertEquals(PHASE_QUARTER_4, calculateGamePhaseType(game("In-Progress", "4", "true", "")));
		assertEquals(PHASE_OVERTIME_1, calculateGamePhaseType(game("In-Progress", "5", "true", "")));
		assertEquals(PHASE_OVERTIME_7, calculateGamePhaseType(game("In-Progress", "11", "true", "")));
		assertEquals(PHASE_HALFTIME, calculateGamePhaseType(game("In-Progress", "Halftime", "true", "")));
		assertEquals(PHASE_OVERTIME_1, calculateGamePhaseType(game("In-Progress", "OT", "true", "")));
		assertEquals(PHASE_ERROR, calculateGamePhaseType(game("In-Progress", "12", "true", "")));
		// An empty quarter makes the segment number decide, here the third quarter.
		CollegeGame bySegment = game("In-Progress", "", "true", "");
		bySegment.scoreSegmentNumber = "3";
		assertEquals(PHASE_QUARTER_3, calculateGamePhaseType(bySegment));
		assertEquals(PHASE_PREGAME, calculateGamePhaseType(game("Pre-Game", "", "", "")));
		assertEquals(PHASE_FINAL, calculateGamePhaseType(game("FINAL", "2", "false", "")));
		assertEquals(PHASE_FINAL_OVERTIME, calculateGamePhaseType(game("Final Overtime", "5", "false", "")));
		assertEquals(PHASE_DELAYED, calculateGamePhaseType(game("delayed", "", "", "")));
		// An unknown status and a null game both give PHASE_ERROR.
		assertEquals(PHASE_ERROR, calculateGamePhaseType(game("Postponed", "", "", "")));
		assertEquals(PHASE_ERROR, calculateGamePhaseType(null));

		// A schedule carries no quarter, so In-Progress maps to the first quarter, and delayed,
		// unlike for a game, is an error.
		assertEquals(PHASE_QUARTER_1, calculateSchedulePhaseType(schedule("In-Progress", "", "", "", "")));
		assertEquals(PHASE_PREGAME, calculateSchedulePhaseType(schedule("pre-game", "", "", "", "")));
		assertEquals(PHASE_ERROR, calculateSchedulePhaseType(schedule("delayed", "", "", "", "")));
		assertEquals(PHASE_ERROR, calculateSchedulePhaseType(null));
		assertTrue(isScheduleFinal(schedule("Final", "", "", "", "")));
		assertTrue(isScheduleFinal(schedule("final overtime", "", "", "", "")));
		assertFalse(isScheduleFinal(schedule("In-Progress", "", "", "", "")));

		// Halftime counts as in progress for isGameInProgress but not for
		// isGameInProgressNoHalftime.
		CollegeGame halftime = game("In-Progress", "2", "false", "");
		assertTrue(isGameInProgress(halftime));
		assertFalse(isGameInProgressNoHalftime(halftime));
		assertTrue(isGameInProgressNoHalftime(game("In-Progress", "OT", "true", "")));
		assertFalse(isGameInProgress(game("delayed", "", "", "")));
		assertFalse(isGameInProgress(game("Final", "2", "false", "")));
	}

	@Test
	public void phaseTextsForBothSports() {
		// Sport 2 texts use halves and OT; sport 1 texts use Q1 to Q4, then numbered overtimes
		// (quarter 6 is the 2nd Overtime).
		assertEquals("5:12 in 2nd", getGamePhaseTextMedium(game("In-Progress", "2", "true", "05:12"), 2));
		assertEquals("12:40 in 1st", getGamePhaseTextMedium(game("In-Progress", "1", "true", "12:40"), 2));
		// For basketball, a clock of 00:00 or an empty clock reads Halftime even in quarter 1.
		assertEquals("Halftime", getGamePhaseTextMedium(game("In-Progress", "1", "true", "00:00"), 2));
		assertEquals("Halftime", getGamePhaseTextMedium(game("In-Progress", "1", "true", ""), 2));
		assertEquals("1:05 in OT", getGamePhaseTextMedium(game("In-Progress", "3", "true", "01:05"), 2));
		assertEquals("Final OT", getGamePhaseTextMedium(game("final overtime", "", "", ""), 2));
		assertEquals("5:12 left in Q3", getGamePhaseTextMedium(game("In-Progress", "3", "true", "05:12"), 1));
		assertEquals("Halftime", getGamePhaseTextMedium(game("In-Progress", "2", "false", "0:00"), 1));
		assertEquals("2nd Overtime", getGamePhaseTextMedium(game("In-Progress", "6", "true", "1:00"), 1));
		// Upcoming games show their start: the weekday within 7 days, month and day beyond.
		long soon = (System.currentTimeMillis() + 2 * DAY) / 1000 * 1000;
		// soon is floored to whole seconds because the feed string holds only seconds. soon is 2
		// days ahead, so it shows a weekday; later is 10 days ahead, so it shows the month and day
		// with two spaces. Both inputs are New York times, and the expected text is in the default
		// zone.
		long later = soon + 8 * DAY;
		CollegeGame pregame = game("Pre-Game", "", "", "");
		pregame.gameDateTime = ny(new Date(soon), "yyyy-MM-dd HH:mm:ss");
		assertEquals(new SimpleDateFormat("EEE, h:mm a").format(new Date(soon)), getGamePhaseTextMedium(pregame, 2));
		pregame.gameDateTime = ny(new Date(later), "yyyy-MM-dd HH:mm:ss");
		assertEquals(new SimpleDateFormat("MMM d,  h:mm a").format(new Date(later)), getGamePhaseTextMedium(pregame, 1));

		// Short texts put the period before the clock for basketball and after it for football; an
		// unknown status gives an empty string.
		assertEquals("2nd  5:12", getGamePhaseTextShort(game("In-Progress", "2", "true", "05:12"), 2));
		assertEquals("Halftime", getGamePhaseTextShort(game("In-Progress", "1", "true", "00:00"), 2));
		assertEquals("OT  5:12", getGamePhaseTextShort(game("In-Progress", "4", "true", "05:12"), 2));
		assertEquals("5:12  Q1", getGamePhaseTextShort(game("In-Progress", "1", "true", "05:12"), 1));
		assertEquals("3rd OT", getGamePhaseTextShort(game("In-Progress", "7", "true", "05:12"), 1));
		assertEquals("Pre-Game", getGamePhaseTextShort(game("Pre-Game", "", "", ""), 2));
		assertEquals("", getGamePhaseTextShort(game("Postponed", "", "", ""), 2));

		// The single view names the whole period; basketball's quarter 3 is plain Overtime.
		assertEquals("1st Half", getGamePhaseTextSingleView(game("In-Progress", "1", "true", "5:00"), 2));
		assertEquals("Overtime", getGamePhaseTextSingleView(game("In-Progress", "3", "true", "5:00"), 2));
		assertEquals("3rd Quarter", getGamePhaseTextSingleView(game("In-Progress", "3", "true", "5:00"), 1));
		assertEquals("3rd Overtime", getGamePhaseTextSingleView(game("In-Progress", "7", "true", "5:00"), 1));
		assertEquals("Delayed", getGamePhaseTextSingleView(game("delayed", "", "", ""), 2));
	}

	@Test
	public void weekNumbersNamesAndQueryStrings() {
		long now = System.currentTimeMillis();
		// Calendar months count from 0, so 7 and 10 are the eighth and eleventh months, at
		// 01:01:01 in the zone set in setUp. The week is the ceiling of whole weeks since the
		// start, clamped to 1..16 for football and 1..19 for basketball; sport 3 gives 0.
		long fbStart = new GregorianCalendar(2011, 7, 30, 1, 1, 1).getTimeInMillis();
		long bbStart = new GregorianCalendar(2011, 10, 7, 1, 1, 1).getTimeInMillis();
		assertEquals(Math.min(16, Math.max(1, (int) Math.ceil((now - fbStart) / (7.0 * DAY)))), getWeekNumber(1));
		assertEquals(Math.min(19, Math.max(1, (int) Math.ceil((now - bbStart) / (7.0 * DAY)))), getWeekNumber(2));
		assertEquals(0, getWeekNumber(3));

		// The last week is named Bowl Games for football and Post Season for basketball; an
		// unknown sport gives Schedule.
		assertEquals("Week 3", getWeekName(3, 1));
		assertEquals("Bowl Games", getWeekName(16, 1));
		assertEquals("Week 18", getWeekName(18, 2));
		assertEquals("Post Season", getWeekName(19, 2));
		assertEquals("Schedule", getWeekName(3, 5));

		// Week n spans start + 7(n-1) days to 7 days later; for football week 3 that is start plus
		// 14 to 21 days. The last week of each sport instead runs 45 days, week 0 is treated as
		// week 1, and %20 stands for the space.
		assertEquals("&afterDate=2011-09-13%2001:01:01&beforeDate=2011-09-20%2001:01:01", getScoresWeekString(3, 1));
		assertEquals("&afterDate=2012-03-12%2001:01:01&beforeDate=2012-04-26%2001:01:01", getScoresWeekString(19, 2));
		assertEquals("&afterDate=2011-12-13%2001:01:01&beforeDate=2012-01-27%2001:01:01", getScoresWeekString(16, 1));
		assertEquals("&afterDate=2011-11-07%2001:01:01&beforeDate=2011-11-14%2001:01:01", getScoresWeekString(0, 2));

		// Bracketing the call passes even if the clock crosses a second or a day boundary during
		// it.
		long before = System.currentTimeMillis();
		String today = getTodayString();
		long after = System.currentTimeMillis();
		assertTrue(today, today.equals(todayString(before)) || today.equals(todayString(after)));
	}

	/**
	 * Builds the expected range: from 04 with the current minutes and seconds kept (only the hour
	 * is set), to the same time one day later, in the default zone.
	 */
	private static String todayString(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'%20'HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 4);
		String from = format.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		return "&afterDate=" + from + "&beforeDate=" + format.format(calendar.getTime());
	}

	@Test
	public void headlineTimes() {
		long now = System.currentTimeMillis();
		SimpleDateFormat est = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// EST is a fixed offset with no daylight saving, so publish times parse the same all year.
		est.setTimeZone(TimeZone.getTimeZone("EST"));
		// Offsets sit a minute past each bucket edge so a slow run stays in the same bucket. 15
		// days gives 2 weeks, since whole weeks are counted, and a future time (-2 h) reads
		// Breaking News.
		long[] ago = {30 * MINUTE, 61 * MINUTE, 5 * HOUR + MINUTE, 25 * HOUR, 3 * DAY + MINUTE, 15 * DAY, -2 * HOUR};
		String[] expected = {"Breaking News", "1 hour ago", "5 hours ago", "1 day ago", "3 days ago", "2 weeks ago",
				"Breaking News"};
		CollegeHeadline headline = new CollegeHeadline();
		for (int i = 0; i < ago.length; i++) {
			headline.publishTime = est.format(new Date(now - ago[i]));
			assertEquals(headline.publishTime, expected[i], getHeadlineTime(headline));
		}
		// An unparseable time gives an empty string.
		headline.publishTime = "yesterday";
		assertEquals("", getHeadlineTime(headline));
	}

	@Test
	public void scheduleDatesAndWeeks() throws Exception {
		// A missing time defaults to 12:01:00 New York time, and unpadded month and day strings
		// are accepted.
		assertEquals("2012-03-05 12:01:00", ny(getScheduleDate(schedule("Pre-Game", "2012", "3", "5", null)), "yyyy-MM-dd HH:mm:ss"));
		assertEquals("2012-11-15 19:30:00", ny(getScheduleDate(schedule("Pre-Game", "2012", "11", "15", "19:30:00")), "yyyy-MM-dd HH:mm:ss"));

		Date now = new Date();
		// yesterday is two days back; the name is kept as it stands.
		Date yesterday = new Date(now.getTime() - 2 * DAY);
		ArrayList<CollegeSchedule> list = new ArrayList<CollegeSchedule>(Arrays.asList(
				schedule("Final", ny(yesterday, "yyyy"), ny(yesterday, "M"), ny(yesterday, "d"), ny(yesterday, "HH:mm:ss")),
				schedule("Pre-Game", ny(now, "yyyy"), ny(now, "M"), ny(now, "d"), ny(now, "HH:mm:ss")),
				schedule("Pre-Game", ny(now, "yyyy"), ny(now, "M"), ny(now, "d"), ny(now, "HH:mm:ss"))));
		assertEquals(1, getIndexOfTodaysFirstSchedule(list));
		// With a null entry at the front, the result is 0.
		list.add(0, null);
		assertEquals(0, getIndexOfTodaysFirstSchedule(list));

		// Shows the results for basketball: 13 and 12 of the third month map to weeks 19 and 18,
		// and a date before the season start gets week 1.
		ArrayList<CollegeSchedule> weeks = new ArrayList<CollegeSchedule>(Arrays.asList(
				schedule("Final", "2012", "3", "13", null), schedule("Final", "2012", "3", "12", null),
				schedule("Final", "2012", "x", "12", null), schedule("Final", "2011", "11", "1", null)));
		// An unparseable month leaves the week already set, here 7.
		weeks.get(2).week = "7";
		setScheduleWeeks(weeks, 2);
		assertEquals("19", weeks.get(0).week);
		assertEquals("18", weeks.get(1).week);
		assertEquals("7", weeks.get(2).week);
		assertEquals("1", weeks.get(3).week);
		ArrayList<CollegeSchedule> football = new ArrayList<CollegeSchedule>(Arrays.asList(schedule("Final", "2011", "9", "7", null)));
		setScheduleWeeks(football, 1);
		assertEquals("2", football.get(0).week);
	}

	@Test
	public void primaryTeamSortAndFirstLiveGame() {
		CollegeGame a = team("1", "10", "11", "Final");
		CollegeGame b = team("2", "12", "99", "Pre-Game");
		CollegeGame c = team("3", "99", "13", "In-Progress");
		ArrayList<CollegeGame> games = new ArrayList<CollegeGame>(Arrays.asList(a, b, c));
		// b is returned though c also has team 99. A team in no game, or a null id, gives null.
		assertSame(b, findPrimaryTeamGame(games, "99"));
		assertNull(findPrimaryTeamGame(games, "42"));
		assertNull(findPrimaryTeamGame(games, null));
		// Sorting is done in place on the same list, which is returned. b, holding team 99, moves
		// to the front while a and c keep their order, and an unknown team leaves the order as it
		// is.
		assertSame(games, sortGameList(games, "99"));
		assertEquals(Arrays.asList(b, a, c), games);
		sortGameList(games, "42");
		assertEquals(Arrays.asList(b, a, c), games);

		// A halftime game counts as live, so its index, 2, is returned; once a null entry is
		// inserted the result is 0.
		c.scoreQuarter = "halftime";
		assertEquals(2, getIndexOfFirstLiveGame(games));
		games.add(1, null);
		assertEquals(0, getIndexOfFirstLiveGame(games));
	}
}
