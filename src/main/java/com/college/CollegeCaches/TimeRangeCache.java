/*
 * Works out, per sport, the time windows in which today's games are played, so callers can tell
 * whether the current time falls in any game window or in the primary team's game window.
 * updateGameTimeRanges downloads the day's games through CollegeGameParser and rebuilds that
 * sport's DateRange list, folding a game whose start falls inside an existing window into that
 * window. shouldUpdateGameTimeRanges tells callers when a rebuild is due. The instance is a lazily
 * created singleton whose lists are filled in place, never replaced.
 */
package com.college.CollegeCaches;

import com.SmartTime.DateRange;
import com.SmartTime.ExpirationTimeStamp;
import com.JalriZo.LogUtils;
import com.college.Objects.CollegeGame;
import com.college.Parsing.CollegeGameParser;
import com.college.ScoreBoardUtils.CollegeDataManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class TimeRangeCache {

    private static final Object mLock = new Object();
    private static TimeRangeCache mInstance = null;

    private static final String CLASS_LOG_TAG = "TimeRangeCache";

    /**
     * Assumed length of one game: 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours.
     */
    private static final long GAME_DURATION_MILLIS = 4 * 60 * 60 * 1000;

    private static final int DOWNLOAD_RETRY_MAX = 2;

    // Two hours
    private ExpirationTimeStamp mFootballTimeRangeStamp = new ExpirationTimeStamp(
            7200000L);
    private ExpirationTimeStamp mBasketballTimeRangeStamp = new ExpirationTimeStamp(
            7200000L);
    /**
     * One counter is shared by both sports and reset by a successful download. From the third
     * consecutive failed download onward, every failure clears both sports' range lists, whichever
     * sport was requested.
     */
    private int mDownloadRetryCounter = 0;

    private ArrayList<DateRange> mFootballDateRangeList = new ArrayList<DateRange>();

    private ArrayList<DateRange> mBasketballDateRangeList = new ArrayList<DateRange>();

    /**
     * Window for the primary team's game today, or null when that game was not found or its date
     * failed to parse; reset on each successful update.
     */
    private DateRange mPrimaryTeamFootballDateRange = null;
    private DateRange mPrimaryTeamBasketballDateRange = null;
    
    private TimeRangeCache() {
    }

    public static TimeRangeCache getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new TimeRangeCache();
            }
            return mInstance;
        }
    }

    // Sport id 1 is football; any other id is treated as basketball
    public boolean shouldUpdateGameTimeRanges(int sportId) {
        boolean expired;
        boolean totalCachedDataInvalid;
        if (sportId == 1) {
            expired = mFootballTimeRangeStamp.hasExpired();
            // The range lists are created with the instance and only ever cleared, so in this
            // class the result rests on the stamp alone.
            totalCachedDataInvalid = mFootballDateRangeList == null;
        } else {
            expired = mBasketballTimeRangeStamp.hasExpired();
            totalCachedDataInvalid = mBasketballDateRangeList == null;
        }
        
        boolean shouldUpdate = expired || totalCachedDataInvalid;
        LogUtils.debug(CLASS_LOG_TAG, "shouldUpdateGameTimeRanges? " + shouldUpdate);
        return shouldUpdate;
    }

    /**
     * Synchronized on the instance, so two updates cannot rebuild the lists at once; the check and
     * query methods do not take this lock.
     */
    public synchronized void updateGameTimeRanges(int sportId, String collegeId) {
        ArrayList<CollegeGame> gameList = downloadShortGamesForDate(sportId);
        LogUtils.debug(CLASS_LOG_TAG, "Updating Score Checker Games : "
                + (gameList == null ? 0 : gameList.size()));
        if (gameList != null) {
            mDownloadRetryCounter = 0;
            if (sportId == 1) {
                // On success the stamp is renewed and old windows dropped before rebuilding, so a
                // day with no games leaves an empty list that still counts as fresh.
                mFootballTimeRangeStamp.updateTime();
                mFootballDateRangeList.clear();
                mPrimaryTeamFootballDateRange = null;
            } else {
                mBasketballTimeRangeStamp.updateTime();
                mBasketballDateRangeList.clear();
                mPrimaryTeamBasketballDateRange = null;
            }
            
            // Get the primary team game date and add to a DateRange
            try {
                // The primary game's window gets a five-minute lead-in (300000 ms) while other
                // windows get ten; parse or range errors here are logged and do not stop the
                // per-game loop below.
                CollegeGame cg = CollegeDataManager.findPrimaryTeamGame(gameList, collegeId);
                if (cg != null) {
                    Date gameDate = CollegeDataManager.getGameDate(cg);
                    if (sportId == 1) {
                        mPrimaryTeamFootballDateRange = new DateRange(gameDate, GAME_DURATION_MILLIS);
                        mPrimaryTeamFootballDateRange.addLeadInTime(300000L);
                    } else {
                        mPrimaryTeamBasketballDateRange = new DateRange(gameDate, GAME_DURATION_MILLIS);
                        mPrimaryTeamBasketballDateRange.addLeadInTime(300000L);
                    }
                }
            } catch (ParseException e) {
                LogUtils.warning(CLASS_LOG_TAG, "Error parsing Primary Game Date :", e);
            } catch (DateRange.DateRangeException e) {
                LogUtils.warning(CLASS_LOG_TAG, "Error creating primary team DateRange :", e);
            }

            // Add each game to a DateRange in the list
            for (CollegeGame game : gameList) {
                // Null games are skipped and each game's parse or range error is logged on its
                // own, so one bad entry does not drop the rest.
                if (game != null) {
                    try {
                        Date gameDate = CollegeDataManager.getGameDate(game);
                        if (sportId == 1) {
                            addDateToRangeList(mFootballDateRangeList, gameDate);
                        } else {
                            addDateToRangeList(mBasketballDateRangeList, gameDate);
                        }
                    } catch (ParseException e) {
                        LogUtils.warning(CLASS_LOG_TAG, "Error parsing Game Date :", e);
                    } catch (DateRange.DateRangeException e) {
                        LogUtils.warning(CLASS_LOG_TAG, "Error adding Game DateRange to list :", e);
                    }
                }
            }
        } else {
            if (mDownloadRetryCounter >= DOWNLOAD_RETRY_MAX) {
                mFootballDateRangeList.clear();
                mBasketballDateRangeList.clear();
            } else {
                mDownloadRetryCounter++;
            }
        }
    }

    private void addDateToRangeList(ArrayList<DateRange> rangeList, Date date)
            throws DateRange.DateRangeException {

        // A null date adds nothing. Example: a noon game gives 11:50 to 16:00; a 13:30 game falls
        // inside it, so that window's end becomes 17:30 instead of a new window being added. A
        // game starting after 16:00 gets its own window, and only the first matching window is
        // extended.
        if (date != null) {
            for (DateRange range : rangeList) {
                if (range.contains(date)) {
                    // If game is already in a range, extend that range to the end of this game
                    range.setEnd(new Date(date.getTime() + GAME_DURATION_MILLIS));
                    LogUtils.debug(CLASS_LOG_TAG, "Game date added to existing range : " + range);
                    
                    return;
                }
            }
            
            // Start Date Range ten minutes before the game starts
            DateRange gameRange = new DateRange(date, GAME_DURATION_MILLIS);
            gameRange.addLeadInTime(600000L);
            rangeList.add(gameRange);
            LogUtils.debug(CLASS_LOG_TAG, "Game date added to new range : " + gameRange);
        }
    }

    public boolean isCurrentTimeInGameDateRange(int sportId) {
        Date now = new Date();
        // Returns false for an empty list, as before the first update or after repeated download
        // failures cleared it.
        ArrayList<DateRange> rangeList = sportId == 1 ? 
            mFootballDateRangeList : mBasketballDateRangeList;
        for (DateRange range : rangeList) {
            if (range.contains(now)) {
                LogUtils.debug(CLASS_LOG_TAG, "isCurrentTimeInGameDateRange = true");
                return true;
            }
        }

        LogUtils.debug(CLASS_LOG_TAG, "isCurrentTimeInGameDateRange = false");
        return false;
    }

    public boolean isCurrentTimeInPrimaryTeamDateRange(int sportId) {
        Date now = new Date();
        boolean isInRange;
        if (sportId == 1) {
            // A null window, as when no primary game was found, counts as out of range.
            isInRange = mPrimaryTeamFootballDateRange != null && mPrimaryTeamFootballDateRange.contains(now);
        } else {
            isInRange = mPrimaryTeamBasketballDateRange != null && mPrimaryTeamBasketballDateRange.contains(now);
        }
        String logMessage = "isCurrentTimeInPrimaryTeamDateRange = " +
            (isInRange ? "true" : "false");
        LogUtils.debug(CLASS_LOG_TAG, logMessage);
        
        return isInRange;
    }

    private ArrayList<CollegeGame> downloadShortGamesForDate(int sportId) {
        CollegeGameParser gameParser = new CollegeGameParser();
        // Fetches today's games across all conferences; a null result is what updateGameTimeRanges
        // treats as a failed download.
        return gameParser.getGamesForTodayAllConference(sportId);
    }

}
