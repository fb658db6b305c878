/*
 * Serves hand-written XML through the test harness and checks what the game, headline and schedule
 * parsers make of it. The checks cover copied fields, dropped ranks, placeholder names, HTML text,
 * repeated ids and the null returned on any failed fetch. Each test rewrites the feed file, and
 * some stop the server to reach the error paths.
 */
package com.college.Parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;
import com.college.ScoreBoard.AppHarness;
import com.college.ScoreBoardUtils.CollegeDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game, headline and schedule parsers against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, false);

	/**
	 * Builds a team element whose collegeId is "c" plus its id, with conference 77 and a fixed
	 * nick.
	 */
	private static String team(String tag, String id, String name, String abbr, String rank) {
		return "<" + tag + " id=\"" + id + "\" name=\"" + name + "\" nick=\"N\" collegeAbbr=\"" + abbr + "\" collegeId=\"c" + id
				+ "\" rank=\"" + rank + "\" conferenceId=\"77\"/>";
	}

	/**
	 * Builds a game with a fixed date and time and a score block whose quarter also sets
	 * segmentNumber. Team 11 has possession, and a last play is included.
	 */
	private static String game(String id, String status, String home, String visitor, String quarter) {
		return "<game id=\"" + id + "\" sportId=\"2\"><status>" + status + "</status>" + home + visitor
				+ "<datetime>2012-03-14T19:00:00</datetime><score time=\"05:12\" quarter=\"" + quarter
				+ "\" segmentNumber=\"" + quarter + "\" possessionTeamId=\"11\" activeState=\"true\">"
				+ "<homeTeamScore pointTotal=\"40\" pointQ1=\"30\" pointQ2=\"10\"/><visitorTeamScore pointTotal=\"35\"/></score>"
				+ "<last-play textual-description=\"Jones makes a layup\"/></game>";
	}

	@Test
	public void gameFeedFieldsRanksNamesPossessionAndRepeatedIds() throws Exception {
		AppHarness.write("games.xml", "<games>"
				+ game("1", "In-Progress", team("homeTeam", "11", "Kentucky", "UK", "1"), team("visitingTeam", "12", "", "", "26"), "2")
				+ game("2", "Final", team("homeTeam", "11", "Kentucky", "UK", "0"), team("visitingTeam", "13", "Baylor", "BAY", "abc"), "2")
				+ game("1", "Final", team("homeTeam", "11", "Again", "AG", "2"), "", "2")
				+ game("3", "Pre-Game", "", team("visitingTeam", "14", "Duke", "DUKE", "25"), "")
				+ "</games>");
		ArrayList<CollegeGame> games = new CollegeGameParser().getCollegeGamesForWeek(2, 19, "77");
		// The third element repeats id "1" and is dropped; the first game with that id is kept.
		assertEquals(3, games.size());
		CollegeGame live = games.get(0);
		assertEquals("1", live.gameId);
		assertEquals("In-Progress", live.status);
		// The T between date and time becomes a space.
		assertEquals("2012-03-14 19:00:00", live.gameDateTime);
		assertEquals("Kentucky", live.homeTeamName);
		assertEquals("c11", live.homeTeamCollegeId);
		assertEquals("1", live.homeTeamRank);
		// Rank 26 becomes empty, and the visitor's empty name shows as "TBD".
		assertEquals("", live.visitingTeamRank);
		assertEquals("TBD", live.visitingTeamName);
		assertEquals("05:12", live.scoreTime);
		assertEquals("30", live.homePointQ1);
		assertEquals("35", live.visitorPointTotal);
		assertEquals("Jones makes a layup", live.lastPlay);
		// Quarter "2" maps to the second-quarter phase.
		assertEquals(CollegeDataManager.PHASE_QUARTER_2, live.gamePhase);
		assertTrue(live.isGameInProgress);
		assertEquals("1 Kentucky", live.homeNameRankHtml.toString());
		// Team 11, the home team, has possession, so a non-breaking space and a bullet follow its
		// abbreviation.
		assertEquals("1 UK\u00a0\u2022", live.homeAbbrRankPosHtml.toString());
		assertEquals("TBD", live.visitingAbbrRankPosHtml.toString());

		CollegeGame done = games.get(1);
		// Rank "0" and the non-numeric "abc" are both dropped.
		assertEquals("", done.homeTeamRank);
		assertEquals("", done.visitingTeamRank);
		assertTrue(done.isHomeTeamPossesion);
		assertFalse(done.isGameInProgress);
		assertEquals("UK", done.homeAbbrRankPosHtml.toString());

		// With no home team element the home side shows "TBD", and a "Pre-Game" status with an
		// empty quarter gives the pregame phase.
		CollegeGame noHome = games.get(2);
		assertEquals("25 Duke", noHome.visitingNameRankHtml.toString());
		assertEquals("TBD", noHome.homeNameRankHtml.toString());
		assertEquals(CollegeDataManager.PHASE_PREGAME, noHome.gamePhase);

		AppHarness.write("games.xml", "<games/>");
		// An empty games element gives an empty list, while a stopped server gives null.
		assertEquals(0, new CollegeGameParser().getGamesInProgress(2, "77").size());
		AppHarness.stopServer();
		assertNull(new CollegeGameParser().getCollegeGamesForWeek(2, 19, "77"));
		AppHarness.testData();
		// Unclosed elements make the fetch fail, which also returns null.
		AppHarness.write("games.xml", "<games><game id=\"1\">");
		assertNull("a server error", new CollegeGameParser().getGamesInProgress(2, "77"));
	}

	@Test
	public void headlineFeedFieldsRepeatedIdsAndFailures() throws Exception {
		AppHarness.write("stories/2/77.xml", "<stories>"
				+ "<story id=\"1\"><title> Big win </title><publishTime>-3h</publishTime><content>Text</content>"
				+ "<source title=\"Wire\" author=\"Jo\" url=\"http://example/1\"/><image id=\"5\" url=\"http://example/i.png\" caption=\"Cap\"/></story>"
				+ "<story id=\"2\"><title>Second</title><publishTime>-45m</publishTime><content>More</content></story>"
				+ "<story id=\"1\"><title>Repeat</title><publishTime>-1h</publishTime></story></stories>");
		ArrayList<CollegeHeadline> headlines = new CollegeHeadlineParser().getCollegeHeadlines(2, "77", 0);
		// The repeated story id "1" is dropped, which leaves two headlines.
		assertEquals(2, headlines.size());
		CollegeHeadline first = headlines.get(0);
		// Spaces around the title are trimmed.
		assertEquals("Big win", first.title);
		assertEquals("Text", first.content);
		// A publishTime of "-3h" reads "3 hours ago", while "-45m" reads "Breaking News".
		assertEquals("3 hours ago", first.timeString);
		assertEquals("Jo", first.sourceAuthor);
		assertEquals("http://example/1", first.sourceUrl);
		assertEquals("http://example/i.png", first.imageUrl);
		assertEquals("Cap", first.imageCaption);
		assertEquals("Breaking News", headlines.get(1).timeString);
		// A story with no image element gets an empty imageUrl, not null.
		assertEquals("", headlines.get(1).imageUrl);

		// Conference 78 yields an empty list, while the unknown conference gets a 404 and null.
		assertEquals(0, new CollegeHeadlineParser().getCollegeHeadlines(2, "78", 0).size());
		assertNull("a 404", new CollegeHeadlineParser().getCollegeHeadlines(2, "no-such", 0));
		// Recaps are fetched by id, and an unknown id gives null.
		assertEquals("Recap: Kentucky 81, Western Kentucky 66", new CollegeHeadlineParser().getCollegePreviewRecap(2, "9001").title);
		assertNull(new CollegeHeadlineParser().getCollegePreviewRecap(2, "9876"));
		AppHarness.stopServer();
		assertNull(new CollegeHeadlineParser().getCollegeHeadlines(2, "77", 0));
	}

	@Test
	public void scheduleFeedFieldsTimesWeeksAndFailures() throws Exception {
		AppHarness.write("schedules/2.xml", "<schedules>"
				+ "<schedule id=\"1\" week=\"7\" status=\"Final\" eventName=\"Classic\"><date year=\"2012\" month=\"1\" day=\"5\" dow=\"Thu\" time=\"19:00:00\" tba=\"false\"/>"
				+ "<homeTeam id=\"1\" name=\"Kansas\" collegeId=\"40\" rank=\"3\" record=\"10-2\" score=\"70\" conferenceId=\"77\"/>"
				+ "<visitingTeam id=\"2\" name=\"\" collegeId=\"41\" rank=\"30\" record=\"8-4\" score=\"60\"/><tv>ESPN</tv><recap id=\"9001\"/></schedule>"
				+ "<schedule id=\"2\" week=\"7\" status=\"Pre-Game\"><date year=\"2012\" month=\"1\" day=\"6\" time=\"\" tba=\"TRUE\"/>"
				+ "<homeTeam id=\"3\" name=\"Duke\" rank=\"\" conferenceId=\"77\"/><preview id=\"9002\"/></schedule>"
				+ "<schedule id=\"3\" week=\"7\" status=\"Pre-Game\"><date year=\"2012\" month=\"1\" day=\"6\" time=\"19:30:00\" tba=\"false\"/>"
				+ "<homeTeam id=\"4\" name=\"Ohio\" rank=\"\" conferenceId=\"77\"/><tv>CBS</tv></schedule></schedules>");
		ArrayList<CollegeSchedule> schedules = new CollegeScheduleParser().getSchedules(2, 7, "77");
		// All three schedule elements are kept.
		assertEquals(3, schedules.size());
		CollegeSchedule done = schedules.get(0);
		assertEquals("Classic", done.eventName);
		// The week attribute says 7, but week is set by CollegeDataManager.setScheduleWeeks after
		// parsing, which gives 9 here.
		assertEquals("9", done.week);
		assertTrue(done.isFinal);
		assertEquals("<small>3</small> <b>Kansas</b>", done.homeNameRankHtml);
		// Visiting rank 30 is dropped, so the empty name shows as "TBD" with no rank prefix.
		assertEquals("<b>TBD</b>", done.visitingNameRankHtml);
		assertEquals("10-2", done.homeTeamRecord);
		assertEquals("60", done.scoreVisitingTeam);
		assertEquals("9001", done.recapId);
		// A final game prints "Final" with its network on the next line.
		assertEquals("Final\nESPN", done.timeAndTvHtml.toString());
		CollegeSchedule tba = schedules.get(1);
		assertTrue(tba.timeTBA);
		assertFalse(tba.isFinal);
		assertEquals("9002", tba.previewId);
		// "TRUE" counts as TBA, and with no tv element only "TBA" is left.
		assertEquals("TBA", tba.timeAndTvHtml.toString());
		assertEquals("TBD", tba.visitingNameRankHtml);
		// The expected time is formatted the same way the parser does it, so the check holds in
		// any default zone.
		String time = new SimpleDateFormat("h:mm a").format(CollegeDataManager.getScheduleDate(schedules.get(2)));
		assertEquals(time + "\nCBS", schedules.get(2).timeAndTvHtml.toString());

		// Week 8 has no schedules and gives an empty list; an unknown conference gets a 404 and
		// null.
		assertEquals(0, new CollegeScheduleParser().getSchedules(2, 8, "77").size());
		assertNull("a 404", new CollegeScheduleParser().getSchedules(2, 7, "no-such"));
		AppHarness.stopServer();
		// A stopped server also makes getSchedules return null.
		assertNull(new CollegeScheduleParser().getSchedules(2, 7, "77"));
	}
}
