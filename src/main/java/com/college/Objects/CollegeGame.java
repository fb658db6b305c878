/*
 * Holds one game's teams, per-quarter scores and live state as display strings, plus prebuilt
 * Spanned labels for the team names. CollegeGameParser fills the raw fields from XML, then derives
 * the phase, the possession flags and the labels from them. Identity rests on gameId alone, so
 * list and set lookups treat two snapshots of one game as the same entry even when their scores
 * differ.
 */
package com.college.Objects;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

public class CollegeGame implements Cloneable {
	/**
	 * Score fields hold raw attribute text from the feed and stay "" when the game has no score
	 * element.
	 */
	public String scoreTime = "";
	public String scoreQuarter = "";
	public String scoreYardsFromGoal = "";
	public String scoreDown = "";
	public String scoreDistance = "";
	public String scoreSegmentNumber = "";

	public String scorePossesionTeamId = "";
	public String scoreActiveState = "";
	public String homePointTotal = "";
	public String homePointQ1 = "";
	public String homePointQ2 = "";
	public String homePointQ3 = "";
	public String homePointQ4 = "";
	public String homePointOt = "";
	public String visitorPointTotal = "";
	public String visitorPointQ1 = "";
	public String visitorPointQ2 = "";
	public String visitorPointQ3 = "";
	public String visitorPointQ4 = "";
	public String visitorPointOt = "";

	/**
	 * -1 until the parser sets it from CollegeDataManager.calculateGamePhaseType after the score
	 * fields are read.
	 */
	public int gamePhase = -1;
	/**
	 * These three flags are derived by the parser, not read from the feed.
	 */
	public boolean isGameInProgress = false;
	public boolean isHomeTeamPossesion = false;
	public boolean isVisitingTeamPossesion = false;


	/**
	 * The only field equals and hashCode look at. It must stay non-null, because both call methods
	 * on it directly.
	 */
	public String gameId = "";
	public String status = "";
	public String gameDateTime = "";



	public String homeTeamId = "";
	public String homeTeamNick = "";
	public String homeTeamName = "";
	public String homeTeamCollegeId = "";
	public String homeTeamAbbr = "";
	/**
	 * After checkRanking this is either "" or a rank from 1 to 25.
	 */
	public String homeTeamRank = "";
	/**
	 * Built from empty HTML rather than left null, so clone's new SpannableString copies always
	 * have text to copy.
	 */
	public Spanned homeNameRankHtml = Html.fromHtml("");
	public Spanned homeAbbrRankPosHtml = Html.fromHtml("");

	public String visitingTeamId = "";
	public String visitingTeamNick = "";
	public String visitingTeamName = "";
	public String visitingTeamCollegeId = "";
	public String visitingTeamAbbr = "";
	public String visitingTeamRank = "";
	public Spanned visitingNameRankHtml = Html.fromHtml("");
	public Spanned visitingAbbrRankPosHtml = Html.fromHtml("");

	public String lastPlay = "";



	/**
	 * Builds a fresh instance and copies field by field instead of calling super.clone, so
	 * CloneNotSupportedException is never thrown here. Strings are copied into new objects, and
	 * each Spanned is copied with its spans into a new SpannableString so the copy shares no text
	 * objects with this game. A field added to the class must also be added here, or the clone
	 * keeps its default.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Every String field is non-null by default, and new String and new SpannableString would
		// throw if one had been set to null.
		CollegeGame clone = new CollegeGame();
		clone.gamePhase = gamePhase;
		clone.isGameInProgress = isGameInProgress;
		clone.isHomeTeamPossesion = isHomeTeamPossesion;
		clone.isVisitingTeamPossesion = isVisitingTeamPossesion;
		clone.gameId = new String(gameId);
		clone.status = new String(status);
		clone.gameDateTime = new String(gameDateTime);
		clone.scoreTime = new String(scoreTime);
		clone.scoreQuarter = new String(scoreQuarter);
		clone.scoreYardsFromGoal = new String(scoreYardsFromGoal);
		clone.scoreDown = new String(scoreDown);
		clone.scoreDistance = new String(scoreDistance);
		clone.scoreSegmentNumber = new String(scoreSegmentNumber);
		clone.scorePossesionTeamId = new String(scorePossesionTeamId);
		clone.scoreActiveState = new String(scoreActiveState);
		clone.homeTeamId = new String(homeTeamId);
		clone.homeTeamNick = new String(homeTeamNick);
		clone.homeTeamName = new String(homeTeamName);
		clone.homeTeamCollegeId = new String(homeTeamCollegeId);
		clone.homeTeamAbbr = new String(homeTeamAbbr);
		clone.homeTeamRank = new String(homeTeamRank);
		clone.homeNameRankHtml = new SpannableString(homeNameRankHtml);
		clone.homeAbbrRankPosHtml = new SpannableString(homeAbbrRankPosHtml);
		clone.homePointTotal = new String(homePointTotal);
		clone.homePointQ1 = new String(homePointQ1);
		clone.homePointQ2 = new String(homePointQ2);
		clone.homePointQ3 = new String(homePointQ3);
		clone.homePointQ4 = new String(homePointQ4);
		clone.homePointOt = new String(homePointOt);
		clone.visitingTeamId = new String(visitingTeamId);
		clone.visitingTeamNick = new String(visitingTeamNick);
		clone.visitingTeamName = new String(visitingTeamName);
		clone.visitingTeamCollegeId = new String(visitingTeamCollegeId);
		clone.visitingTeamAbbr = new String(visitingTeamAbbr);
		clone.visitingTeamRank = new String(visitingTeamRank);
		clone.visitingNameRankHtml = new SpannableString(visitingNameRankHtml);
		clone.visitingAbbrRankPosHtml = new SpannableString(visitingAbbrRankPosHtml);
		clone.visitorPointTotal = new String(visitorPointTotal);
		clone.visitorPointQ1 = new String(visitorPointQ1);
		clone.visitorPointQ2 = new String(visitorPointQ2);
		clone.visitorPointQ3 = new String(visitorPointQ3);
		clone.visitorPointQ4 = new String(visitorPointQ4);
		clone.visitorPointOt = new String(visitorPointOt);
		clone.lastPlay = new String(lastPlay);
		return clone;
	}

	/**
	 * Compares gameId only, so two games with the same id and different scores are equal. The
	 * getClass check keeps a subclass instance from ever equalling a plain CollegeGame.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CollegeGame other = (CollegeGame) obj;
		if (!gameId.equals(other.gameId)) {
			return false;
		}
		return true;
	}

	/**
	 * Hashes the same single field equals compares, so equal games land in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		return gameId.hashCode();
	}

}
