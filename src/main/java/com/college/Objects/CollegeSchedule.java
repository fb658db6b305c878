/*
 * Plain holder for one schedule entry: teams, records, location, split date parts, status and
 * scores. Each field starts as "" or false. The name-rank labels are stored as HTML text rather
 * than as Spanned, unlike in CollegeGame.
 */
package com.college.Objects;

import android.text.Html;
import android.text.Spanned;

public class CollegeSchedule {

	/**
	 * Defaults of false hold until whatever fills the entry sets them.
	 */
	public boolean isFinal = false;
	public Spanned timeAndTvHtml = Html.fromHtml("");
	public boolean timeTBA = false;

	public String gameId = "";
	public String code = "";
	public String season = "";
	public String status = "";
	public String media = "";
	public String articleLink = "";

	public String conferenceGame = "";
	public String week = "";
	public String eventName = "";
	public String sportId = "";
	public String sportName = "";
	public String sportGender = "";

	public String homeTeamId = "";
	public String homeTeamName = "";
	public String homeTeamAlias = "";
	public String homeTeamCollegeId = "";
	public String homeTeamAbbr = "";
	public String homeTeamRank = "";
	public String homeTeamRecord = "";
	/**
	 * Held as markup text, so it must go through Html.fromHtml to show as styled text rather than
	 * as literal tags.
	 */
	public String homeNameRankHtml = "";

	public String visitingTeamID = "";
	public String visitingTeamName = "";
	public String visitingTeamAlias = "";
	public String visitingTeamCollegeId = "";
	public String visitingTeamAbbr = "";
	public String visitingTeamRank = "";
	public String visitingTeamRecord = "";
	public String visitingNameRankHtml = "";

	public String locationCity = "";
	public String locationState = "";

	public String recapId = "";
	public String previewId = "";

	/**
	 * Date parts are separate strings, with no parsing or range check in this class.
	 */
	public String dateYear = "";
	public String dateMonth = "";
	public String dateDay = "";
	public String dateDow = "";
	public String time = "";

	public String scoreHomeTeam = "";
	public String scoreVisitingTeam = "";

}
