/*
 * Fetches one week of schedules for a sport and conference over HTTP and turns each schedule
 * element into a CollegeSchedule, in document order. getSchedules builds the request URL, reads
 * the response through CynoNix and hands the stream to the SmartDomParser base class, whose
 * parseDocument hook appends to the shared mCollegeSchedules list. Each entry gets its raw
 * attributes first and its derived display fields after. A successful list goes to
 * CollegeDataManager.setScheduleWeeks before it is returned, and any failure returns null instead.
 */
package com.college.Parsing;

import android.text.Html;
import android.text.Spanned;

import com.CynoNix.CynoNix;
import com.JalriZo.LogUtils;
import com.JalriZo.SmartDomParser;
import com.college.Globals.Globals;
import com.college.Objects.CollegeSchedule;
import com.college.ScoreBoardUtils.CollegeDataManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches schedule XML and turns each schedule element into a CollegeSchedule, in feed order.
 * Results accumulate in one shared field, so one instance must not run two fetches at once.
 */
public class CollegeScheduleParser extends SmartDomParser {
	/**
	 * Tag passed to LogUtils so this parser's warnings can be told apart.
	 */
	private final static String CLASS_TAG = "CollegeScheduleParser";

	/**
	 * Filled by parseDocument and replaced at the start of every getSchedules call; the caller
	 * gets this same list object.
	 */
	private ArrayList<CollegeSchedule> mCollegeSchedules = new ArrayList<CollegeSchedule>();

	/**
	 * Returns null when the request or parse fails, and an empty list when the feed has no
	 * schedules.
	 */
	public ArrayList<CollegeSchedule> getSchedules(int sportId, int week, String confId) {
		// Reset first because parseDocument appends to this field.
		mCollegeSchedules = new ArrayList<CollegeSchedule>();
		// Each placeholder token is replaced literally, so sport 2, week 7 and conference "77" put
		// those three values into the template. A null confId makes String.replace throw here,
		// before the try block, so that exception reaches the caller.
		String url = Globals.SCHEDULES_URL.replace("<SPORT_ID>", String.valueOf(sportId))
				.replace("<CONF_ID>", confId).replace("<WEEK>", String.valueOf(week));
		CynoNix connection = new CynoNix();
		try {
			InputStream stream = connection.getInputStream(url);
			// A non-200 answer or a document that does not parse counts as a failed fetch.
			if (connection.mStatusCode != HttpURLConnection.HTTP_OK || parseInputStream(stream) == null) {
				mCollegeSchedules = null;
			}
		} catch (Exception e) {
			// Any exception from opening, reading or parsing gives the same null result as a bad
			// status, and the URL is logged for tracing.
			mCollegeSchedules = null;
			LogUtils.warning(CLASS_TAG, "Error Parsing the schedules: " + url, e);
		} finally {
			// Runs on success, on a non-200 status and on exceptions alike, so the connection is
			// released on every path.
			connection.close();
		}
		// Weeks are assigned only to a successful list. The parser never reads the week attribute,
		// so CollegeSchedule.week comes from this call.
		if (mCollegeSchedules != null) {
			CollegeDataManager.setScheduleWeeks(mCollegeSchedules, sportId);
		}
		return mCollegeSchedules;
	}

	@Override
	protected void parseDocument(Document document) {
		// Matches schedule elements at any depth, in document order. Every one is kept, even when
		// ids repeat.
		NodeList schedules = document.getElementsByTagName("schedule");
		for (int x = 0; x < schedules.getLength(); x++) {
			Node scheduleNode = schedules.item(x);
			CollegeSchedule schedule = new CollegeSchedule();
			schedule.gameId = this.getAttribute(scheduleNode, "id");
			schedule.status = this.getAttribute(scheduleNode, "status");
			schedule.eventName = this.getAttribute(scheduleNode, "eventName");

			Node dateNode = this.getChildByTagName(scheduleNode, "date");
			if (dateNode != null) {
				schedule.dateYear = this.getAttribute(dateNode, "year");
				schedule.dateMonth = this.getAttribute(dateNode, "month");
				schedule.dateDay = this.getAttribute(dateNode, "day");
				schedule.dateDow = this.getAttribute(dateNode, "dow");
				schedule.time = this.getAttribute(dateNode, "time");
				// The compare ignores case, so "TRUE" also counts as TBA; any other value gives
				// false.
				schedule.timeTBA = this.getAttribute(dateNode, "tba").equalsIgnoreCase("true");
			}

			// Without a team element the name stays "", which createHtmlText shows as "TBD".
			Node homeTeamNode = this.getChildByTagName(scheduleNode, "homeTeam");
			if (homeTeamNode != null) {
				schedule.homeTeamId = this.getAttribute(homeTeamNode, "id");
				schedule.homeTeamName = CollegeGameParser.safeName(this.getAttribute(homeTeamNode, "name"));
				schedule.homeTeamCollegeId = this.getAttribute(homeTeamNode, "collegeId");
				// The tests show ranks such as "26", "30", "0" or non-numeric text come back
				// empty, so no rank is shown.
				schedule.homeTeamRank = CollegeGameParser.checkRanking(this.getAttribute(homeTeamNode, "rank"));
				schedule.homeTeamRecord = this.getAttribute(homeTeamNode, "record");
				schedule.scoreHomeTeam = this.getAttribute(homeTeamNode, "score");
			}

			Node visitingTeamNode = this.getChildByTagName(scheduleNode, "visitingTeam");
			if (visitingTeamNode != null) {
				schedule.visitingTeamID = this.getAttribute(visitingTeamNode, "id");
				schedule.visitingTeamName = CollegeGameParser.safeName(this.getAttribute(visitingTeamNode,
						"name"));
				schedule.visitingTeamCollegeId = this.getAttribute(visitingTeamNode, "collegeId");
				schedule.visitingTeamRank = CollegeGameParser.checkRanking(this.getAttribute(visitingTeamNode,
						"rank"));
				schedule.visitingTeamRecord = this.getAttribute(visitingTeamNode, "record");
				schedule.scoreVisitingTeam = this.getAttribute(visitingTeamNode, "score");
			}

			// The network text read by createTimeAndTvHtml; when it is empty, the time line stands
			// alone.
			schedule.media = this.getNodeInnerValue(this.getChildByTagName(scheduleNode, "tv"));

			Node recapNode = this.getChildByTagName(scheduleNode, "recap");
			if (recapNode != null) {
				// recapId and previewId stay unset when their elements are absent.
				schedule.recapId = this.getAttribute(recapNode, "id");
			}
			Node previewNode = this.getChildByTagName(scheduleNode, "preview");
			if (previewNode != null) {
				schedule.previewId = this.getAttribute(previewNode, "id");
			}

			// Derived fields are computed only after every raw field is filled.
			schedule.isFinal = CollegeDataManager.isScheduleFinal(schedule);
			schedule.homeNameRankHtml = CollegeGameParser.createHtmlText(schedule.homeTeamName,
					schedule.homeTeamRank, false);
			schedule.visitingNameRankHtml = CollegeGameParser.createHtmlText(schedule.visitingTeamName,
					schedule.visitingTeamRank, false);
			// Must come after the isFinal assignment, because createTimeAndTvHtml reads isFinal to
			// choose "Final".
			schedule.timeAndTvHtml = this.createTimeAndTvHtml(schedule);

			mCollegeSchedules.add(schedule);
		}
	}

	/**
	 * "Final" for a final game, "TBA" for a game without a set time, otherwise the start time in
	 * the device's zone, such as "7:00 PM". The TV network, when given, follows on a second line.
	 */
	private Spanned createTimeAndTvHtml(CollegeSchedule schedule) {
		// Stays empty if date formatting fails below, and then only the network line is produced.
		String timeText = "";
		if (schedule.isFinal) {
			timeText = "Final";
		} else if (schedule.timeTBA) {
			timeText = "TBA";
		} else {
			try {
				// SimpleDateFormat uses the device's default zone, so the same game shows a
				// different clock time in other zones.
				timeText = new SimpleDateFormat("h:mm a").format(CollegeDataManager
						.getScheduleDate(schedule));
			} catch (Exception e) {
				LogUtils.warning(CLASS_TAG, "Error formatting the schedule time", e);
			}
		}

		StringBuilder html = new StringBuilder(timeText);
		if (schedule.media.length() > 0) {
			// The break is added only when there is time text, so a failed format never leaves a
			// blank first line.
			if (timeText.length() > 0) {
				html.append("<br/>");
			}
			html.append("<small>");
			html.append(schedule.media);
			html.append("</small>");
		}
		// fromHtml turns the break into a newline and the small tag into a span, so toString gives
		// "Final", then the network on the next line.
		return Html.fromHtml(html.toString());
	}
}
