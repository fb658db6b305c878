/*
 * Fetches game feeds and turns each XML game element into a CollegeGame. Every public fetch method
 * follows one pattern. It resets the shared mCollegeGames list, builds a URL from a Globals
 * template with String.replace, and opens a stream through CynoNix. It then hands the stream to
 * the inherited parseInputStream and closes the connection in finally. parseDocument, the override
 * that reads the DOM, appends to mCollegeGames, which is why each fetch starts with a fresh list.
 * An exception or a null parse result makes a fetch return null, while an empty list means no
 * games were parsed.
 */
package com.college.Parsing;

import android.text.Html;
import android.text.Spanned;

import com.CynoNix.CynoNix;
import com.JalriZo.LogUtils;
import com.JalriZo.SmartDomParser;
import com.college.Globals.Globals;
import com.college.Objects.CollegeGame;
import com.college.ScoreBoardUtils.CollegeDataManager;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CollegeGameParser extends SmartDomParser {
	private final static String CLASS_TAG = "CollegeGameParser";

	/**
	 * Shared by all the fetch methods and filled by parseDocument. Each fetch assigns a new list
	 * instead of clearing the old one, so a list handed out earlier keeps its contents.
	 */
	private ArrayList<CollegeGame> mCollegeGames = new ArrayList<CollegeGame>();

	/**
	 * Returns the games parseDocument collected, or null when parsing fails or throws.
	 */
	public ArrayList<CollegeGame> getGamesInProgress(int sportId, String confId) {
		mCollegeGames = new ArrayList<CollegeGame>();
		// The replace calls run before the try, so a null confId throws NullPointerException out
		// of the method instead of returning null.
		String url = Globals.GAMES_INPROGRESS_URL.replace("<SPORT_ID>", String.valueOf(sportId))
				.replace("<CONF_ID>", confId);
		CynoNix connection = new CynoNix();
		try {
			InputStream stream = connection.getInputStream(url);
			// A null from parseInputStream counts as failure, and nulling the field discards any
			// games already added.
			if (parseInputStream(stream) == null) {
				mCollegeGames = null;
			}
		} catch (Exception e) {
			mCollegeGames = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the games in progress.", e);
		} finally {
			// Runs on success and failure alike. Parsing happens inside the try, so the stream is
			// consumed before the connection closes.
			connection.close();
		}
		return mCollegeGames;
	}

	/**
	 * For example, limit 20 puts limit=20 in the query. The conference id goes into
	 * primaryConference rather than conferenceId.
	 */
	public ArrayList<CollegeGame> getAllGamesInProgressSortedByConference(int sportId, int limit,
			String confId) {
		mCollegeGames = new ArrayList<CollegeGame>();
		String url = Globals.GAMES_INPROGRESS_ALL_CONF_URL.replace("<SPORT_ID>",
				String.valueOf(sportId))
				.replace("<CONF_ID>", confId).replace("<LIMIT>", String.valueOf(limit));
		CynoNix connection = new CynoNix();
		try {
			InputStream stream = connection.getInputStream(url);
			if (parseInputStream(stream) == null) {
				mCollegeGames = null;
			}

		} catch (Exception e) {
			mCollegeGames = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the games in progress.", e);
		} finally {
			connection.close();
		}
		return mCollegeGames;
	}

	public ArrayList<CollegeGame> getCollegeGamesForWeek(int sportId, int week, String confId) {
		mCollegeGames = new ArrayList<CollegeGame>();
		LogUtils.debug(CLASS_TAG, "week = " + week + " sportId = " + sportId);

		// The week is turned into a date query by CollegeDataManager. It lands right after the
		// conference id, so it must bring its own leading separator.
		String dateQuery = CollegeDataManager.getScoresWeekString(week, sportId);

		String url = Globals.GAMES_FOR_DATES_URL.replace("<SPORT_ID>", String.valueOf(sportId))
				.replace("<CONF_ID>", confId).replace("<DATE_QUERY>", dateQuery);

		LogUtils.debug(CLASS_TAG, "Game for week URL: " + url);
		CynoNix connection = new CynoNix();
		try {
			InputStream stream = connection.getInputStream(url);
			if (parseInputStream(stream) == null) {
				mCollegeGames = null;
			}
		} catch (Exception e) {
			mCollegeGames = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College Games.", e);
		} finally {
			connection.close();
		}
		return mCollegeGames;
	}

	/**
	 * Same as the week fetch, but the date query covers today via getTodayString.
	 */
	public ArrayList<CollegeGame> getGamesForToday(int sportId, String confId) {
		mCollegeGames = new ArrayList<CollegeGame>();
		String dateQuery = CollegeDataManager.getTodayString();
		String url = Globals.GAMES_FOR_DATES_URL.replace("<SPORT_ID>", String.valueOf(sportId))
				.replace("<CONF_ID>", confId).replace("<DATE_QUERY>", dateQuery);
		CynoNix connection = new CynoNix();
		try {
			InputStream stream = connection.getInputStream(url);
			if (parseInputStream(stream) == null) {
				mCollegeGames = null;
			}
		} catch (Exception e) {
			mCollegeGames = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the games for date." + dateQuery, e);
		} finally {
			connection.close();
		}
		return mCollegeGames;
	}

	/**
	 * The template has no <CONF_ID>, so no conference filter is sent at all.
	 */
	public ArrayList<CollegeGame> getGamesForTodayAllConference(int sportId) {
		mCollegeGames = new ArrayList<CollegeGame>();
		String dateQuery = CollegeDataManager.getTodayString();
		String url = Globals.GAMES_FOR_DATES_ALL_CONF_URL
				.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<DATE_QUERY>", dateQuery);
		CynoNix connection = new CynoNix();
		try {
			InputStream stream = connection.getInputStream(url);
			if (parseInputStream(stream) == null) {
				mCollegeGames = null;
			}
		} catch (Exception e) {
			mCollegeGames = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the games for date." + dateQuery, e);
		} finally {
			connection.close();
		}
		return mCollegeGames;
	}

	/**
	 * Uses the template that asks for status Final, filtered to one conference.
	 */
	public ArrayList<CollegeGame> getFinalGames(int sportId, String confId) {
		mCollegeGames = new ArrayList<CollegeGame>();
		String url = Globals.GAMES_FINAL_URL.replace("<SPORT_ID>", String.valueOf(sportId)).replace("<CONF_ID>", confId);
		CynoNix connection = new CynoNix();
		try {
			InputStream stream = connection.getInputStream(url);
			if (parseInputStream(stream) == null) {
				mCollegeGames = null;
			}
		} catch (Exception e) {
			mCollegeGames = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the games final games.", e);
		} finally {
			connection.close();
		}
		return mCollegeGames;
	}

	/**
	 * Fetches today's games for confId and searches them for teamId. The week argument only
	 * appears in the log line.
	 */
	public CollegeGame getPrimaryTeamGame(int sportId, int week, String confId, String teamId) {
		mCollegeGames = new ArrayList<CollegeGame>();
		LogUtils.debug(CLASS_TAG, "week = " + week + " sportId = " + sportId);

		String dateQuery = CollegeDataManager.getTodayString();
		String url = Globals.GAMES_FOR_DATES_URL.replace("<SPORT_ID>", String.valueOf(sportId))
				.replace("<CONF_ID>", confId).replace("<DATE_QUERY>", dateQuery);

		LogUtils.debug(CLASS_TAG, "Game for week URL: " + url);
		CynoNix connection = new CynoNix();
		try {
			InputStream stream = connection.getInputStream(url);
			if (parseInputStream(stream) == null) {
				mCollegeGames = null;
			}
		} catch (Exception e) {
			mCollegeGames = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the College Games.", e);
		} finally {
			connection.close();
		}
		// On failure mCollegeGames is null here, so findPrimaryTeamGame receives null rather than
		// an empty list.
		return CollegeDataManager.findPrimaryTeamGame(mCollegeGames, teamId);
	}

	@Override
	protected void parseDocument(Document document) {
		// getElementsByTagName returns every game element at any depth, in document order, so
		// games keep the feed's order.
		NodeList games = document.getElementsByTagName("game");
		for (int x = 0; x < games.getLength(); x++) {
			Node gameNode = games.item(x);
			CollegeGame collegeGame = new CollegeGame();
			// The id becomes the deduplication key checked before adding the game.
			collegeGame.gameId = this.getAttribute(gameNode, "id");
			collegeGame.status = this.getNodeInnerValue(this.getChildByTagName(gameNode, "status"));


			// When homeTeam is missing, the home fields keep their "" defaults, so createHtml
			// later shows "TBD" for that side.
			Node homeTeamNode = this.getChildByTagName(gameNode, "homeTeam");
			if (homeTeamNode != null) {
				collegeGame.homeTeamId = this.getAttribute(homeTeamNode, "id");
				// safeName turns a missing name into "TBD". Because of this, createHtmlText's
				// empty-name branch is reached only when the whole team element is absent.
				collegeGame.homeTeamName = safeName(this.getAttribute(homeTeamNode, "name"));
				collegeGame.homeTeamNick = safeName(this.getAttribute(homeTeamNode, "nick"));
				collegeGame.homeTeamAbbr = safeName(this.getAttribute(homeTeamNode,
						"collegeAbbr"));
				collegeGame.homeTeamCollegeId = this.getAttribute(homeTeamNode, "collegeId");
				// Keeps only ranks 1 to 25, so unranked or odd values show no rank prefix.
				collegeGame.homeTeamRank = checkRanking(this.getAttribute(homeTeamNode, "rank"));
			}

			Node visitingTeamNode = this.getChildByTagName(gameNode, "visitingTeam");
			if (visitingTeamNode != null) {
				collegeGame.visitingTeamId = this.getAttribute(visitingTeamNode, "id");
				collegeGame.visitingTeamName = safeName(this.getAttribute(visitingTeamNode,
						"name"));
				collegeGame.visitingTeamNick = safeName(this.getAttribute(visitingTeamNode,
						"nick"));
				collegeGame.visitingTeamAbbr = safeName(this.getAttribute(visitingTeamNode,
						"collegeAbbr"));
				collegeGame.visitingTeamCollegeId = this.getAttribute(visitingTeamNode,
						"collegeId");
				collegeGame.visitingTeamRank = checkRanking(this.getAttribute(
						visitingTeamNode, "rank"));
			}

			String gameDateTime = this.getNodeInnerValue(this
					.getChildByTagName(gameNode, "datetime"));
			// Replaces every "T" in the string, turning a value like "YYYY-MM-DDThh:mm" into
			// "YYYY-MM-DD hh:mm".
			collegeGame.gameDateTime = gameDateTime.replace("T", " ");

			Node scoreNode = this.getChildByTagName(gameNode, "score");
			// Without a score element, every score and quarter field stays "".
			if (scoreNode != null) {
				collegeGame.scoreTime = this.getAttribute(scoreNode, "time");
				collegeGame.scoreQuarter = this.getAttribute(scoreNode, "quarter");
				collegeGame.scoreYardsFromGoal = this.getAttribute(scoreNode, "yardsFromGoal");

				collegeGame.scoreDown = this.getAttribute(scoreNode, "down");
				collegeGame.scoreDistance = this.getAttribute(scoreNode, "distance");
				collegeGame.scoreSegmentNumber = this.getAttribute(scoreNode, "segmentNumber");
				collegeGame.scorePossesionTeamId = this.getAttribute(scoreNode,
						"possessionTeamId");
				collegeGame.scoreActiveState = this.getAttribute(scoreNode, "activeState");

				Node homeTeamScoreNode = this.getChildByTagName(scoreNode, "homeTeamScore");
				if (homeTeamScoreNode != null) {
					collegeGame.homePointTotal = this.getAttribute(homeTeamScoreNode, "pointTotal");
					collegeGame.homePointQ1 = this.getAttribute(homeTeamScoreNode, "pointQ1");
					collegeGame.homePointQ2 = this.getAttribute(homeTeamScoreNode, "pointQ2");
					collegeGame.homePointQ3 = this.getAttribute(homeTeamScoreNode, "pointQ3");
					collegeGame.homePointQ4 = this.getAttribute(homeTeamScoreNode, "pointQ4");
					collegeGame.homePointOt = this.getAttribute(homeTeamScoreNode, "pointOT");
				}

				Node visitorTeamScoreNode = this.getChildByTagName(scoreNode, "visitorTeamScore");
				if (visitorTeamScoreNode != null) {
					collegeGame.visitorPointTotal = this.getAttribute(visitorTeamScoreNode,
							"pointTotal");
					collegeGame.visitorPointQ1 = this.getAttribute(visitorTeamScoreNode, "pointQ1");
					collegeGame.visitorPointQ2 = this.getAttribute(visitorTeamScoreNode, "pointQ2");
					collegeGame.visitorPointQ3 = this.getAttribute(visitorTeamScoreNode, "pointQ3");
					collegeGame.visitorPointQ4 = this.getAttribute(visitorTeamScoreNode, "pointQ4");
					collegeGame.visitorPointOt = this.getAttribute(visitorTeamScoreNode, "pointOT");
				}
			}

			Node lastPlayNode = this.getChildByTagName(gameNode, "last-play");
			if (lastPlayNode != null) {
				collegeGame.lastPlay = this.getAttribute(lastPlayNode, "textual-description");

			}

			// These helpers read the game's raw fields, so they must run after all parsing above.
			// Moving them earlier would make them see only defaults.
			collegeGame.gamePhase = CollegeDataManager.calculateGamePhaseType(collegeGame);
			collegeGame.isGameInProgress = CollegeDataManager.isGameInProgressNoHalftime(collegeGame);
			collegeGame.isHomeTeamPossesion = CollegeDataManager.isHomeTeamPossesion(collegeGame);
			collegeGame.isVisitingTeamPossesion = CollegeDataManager
					.isVisitingTeamPossesion(collegeGame);

			// The full-name labels are always built without the possession bullet.
			collegeGame.homeNameRankHtml = this.createHtml(collegeGame.homeTeamName,
					collegeGame.homeTeamRank, false);
			collegeGame.visitingNameRankHtml = this.createHtml(collegeGame.visitingTeamName,
					collegeGame.visitingTeamRank, false);

			// Possession is shown only while the game counts as in progress. Otherwise both
			// bullets stay off, even when a possession flag is true.
			boolean showHomePossesion = false;
			boolean showVisitorPossesion = false;
			if(collegeGame.isGameInProgress){
				showHomePossesion = collegeGame.isHomeTeamPossesion;
				showVisitorPossesion = collegeGame.isVisitingTeamPossesion;
			}
			collegeGame.homeAbbrRankPosHtml = this.createHtml(collegeGame.homeTeamAbbr,
					collegeGame.homeTeamRank, showHomePossesion);
			collegeGame.visitingAbbrRankPosHtml = this.createHtml(collegeGame.visitingTeamAbbr,
					collegeGame.visitingTeamRank, showVisitorPossesion);
			
			// contains uses equals, which compares gameId. The first game element with a given id
			// is kept and any later ones are dropped.
			if (!mCollegeGames.contains(collegeGame)) {
				mCollegeGames.add(collegeGame);
			}
		}
	}

	/**
	 * Returns the rank text when it parses to 1 through 25, and "" otherwise. For example, "7"
	 * gives "7", "25" gives "25", "26" gives "", "0" gives "", and null gives "".
	 */
	static String checkRanking(String rankString) {
		String newString = rankString;
		if (rankString == null || rankString.length() == 0) {
			newString = "";
		} else {
			int rank = 0;
			try {
				// A non-numeric value such as "NR" or " 7" throws, which is swallowed. rank then
				// stays 0, so the result is "".
				rank = Integer.parseInt(rankString);
			} catch (Exception e) {
			}

			if (rank <= 0 || rank >= 26) {
				newString = "";
			}
		}
		return newString;
	}
	
	/**
	 * For example, null or "" becomes "TBD", and "State" stays "State".
	 */
	static String safeName(String name){
		return (name == null || name.length() == 0)? "TBD" : name;
	}

	/**
	 * A ranked team with possession yields "<small>7</small> <b>ABC</b>&nbsp;&#8226;". An empty
	 * name yields just "TBD", with no rank or bullet. rank must not be null.
	 */
	private Spanned createHtml(String teamNameAbbr, String rank, boolean isPossesion) {
		return Html.fromHtml(createHtmlText(teamNameAbbr, rank, isPossesion));
	}

	/**
	 * The HTML text that createHtml shows; schedules keep it as a String.
	 */
	static String createHtmlText(String teamNameAbbr, String rank, boolean isPossesion) {
		StringBuilder html = new StringBuilder();
		// Empty only when the team element was missing, since parsed names pass through safeName
		// first.
		if (teamNameAbbr.length() == 0) {
			html.append("TBD");
		} else {
			// checkRanking yields "" for unranked teams, so they get no <small> prefix.
			if (rank.length() > 0) {
				html.append("<small>");
				html.append(rank);
				html.append("</small> ");
			}
			html.append("<b>");
			html.append(teamNameAbbr);
			html.append("</b>");
			if (isPossesion) {
				// The non-breaking space keeps the bullet character on the same line as the bold
				// name.
				html.append("&nbsp;&#8226;");
			}
		}
		return html.toString();
	}
}
