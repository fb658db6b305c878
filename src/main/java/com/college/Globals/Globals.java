/*
 * Shared constants: a season string, app store links, and feed URL templates whose angle-bracket
 * tokens are swapped for real values with String.replace before a fetch.
 */
package com.college.Globals;

public class Globals {
	public static final String SEASON = "2011";		
	public static final String ANDROID_URL_DEV = "http://market.android.com/search?q=pub:\"Example Apps, Inc.\"";
	public static final String ANDROID_URL = "http://market.android.com/search?q=pname:<packagename>";
	public static final String AMAZON_URL_DEV = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>&showAll=1";
	public static final String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>";

	/**
	 * Tokens such as <SPORT_ID> are literal text; String.replace swaps every occurrence, and a
	 * token nobody replaces stays in the URL as is.
	 */
	public static final String GAMES_INPROGRESS_URL = "http://sportsfeed.example/api/csf.scores.live?sportId=<SPORT_ID>&conferenceId=<CONF_ID>&status=In-Progress&sortBy=date&sortDirection=asc";
	/**
	 * Filters on primaryConference rather than conferenceId and adds a <LIMIT> token, so the
	 * caller must supply three values instead of two.
	 */
	public static final String GAMES_INPROGRESS_ALL_CONF_URL = "http://sportsfeed.example/api/csf.scores.live?sportId=<SPORT_ID>&primaryConference=<CONF_ID>&status=In-Progress&sortBy=date&sortDirection=asc&limit=<LIMIT>";
	/**
	 * <DATE_QUERY> sits directly after <CONF_ID> with no separator, so the supplied date query
	 * must start with its own "&" or it merges into the conference id.
	 */
	public static final String GAMES_FOR_DATES_URL = "http://sportsfeed.example/api/csf.scores.live?sportId=<SPORT_ID>&conferenceId=<CONF_ID><DATE_QUERY>&sortBy=date&sortDirection=asc";
	public static final String GAMES_FOR_DATES_ALL_CONF_URL = "http://sportsfeed.example/api/csf.scores.live?sportId=<SPORT_ID><DATE_QUERY>&sortBy=date&sortDirection=asc";
	public static final String GAMES_FINAL_URL = "http://sportsfeed.example/api/csf.scores.live?sportId=<SPORT_ID>&conferenceId=<CONF_ID>&status=Final&sortBy=date&sortDirection=asc";

	/**
	 * Split with + only for width; the two literals join into one constant, and <WEEK> is a third
	 * token to fill.
	 */
	public static final String SCHEDULES_URL = "http://stories.sportsfeed.example/sports/<SPORT_ID>/" +
														"conferences/<CONF_ID>/weeks/<WEEK>/schedule.xml";
	
	public static final String SCHEDULES_URL_TEAM = "http://stories.sportsfeed.example/sports/<SPORT_ID>/schools/<COLLEGE_ID>/schedule.xml";


	public static final String PREVIEW_RECAP_URL = "http://stories.sportsfeed.example/sports/<SPORT_ID>/game-stories/<PREVIEW_ID>.xml";
	
	/**
	 * <OFF_SET> is filled like the other tokens, with the number of stories to skip as its value.
	 */
	public static final String NEWS_URL = "http://stories.sportsfeed.example/sports/<SPORT_ID>/conferences/<CONF_ID>/offset/<OFF_SET>/stories.xml";

}
