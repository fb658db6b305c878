/*
 * Keeps one lazily created, process-wide cache of college game data for two sports. For each sport
 * it holds a list of in-progress games and a single primary-team game, and it holds week game
 * lists keyed by conference and sport. Callers ask a shouldUpdate method first and, when it
 * returns true, call the matching update method. That method downloads through CollegeGameParser
 * and stores the result with a fresh timestamp, and readers then take lists or counts from the
 * getters. A failed download leaves the old data in place until that kind's retry counter reaches
 * DOWNLOAD_RETRY_MAX; after that, empty or null data is stored.
 */
package com.college.CollegeCaches;

import com.SmartTime.ExpirationTimeStamp;
import com.JalriZo.LogUtils;
import com.college.Objects.CollegeGame;
import com.college.Parsing.CollegeGameParser;
import com.college.ScoreBoardUtils.CollegeDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CollegeGameCache {

    /**
     * Passed as the initial capacity of the week-games map; nothing in this class removes entries
     * when the map grows past it.
     */
    private static final int CACHE_CAPACITY = 15;

    private static final String CLASS_LOG_TAG = "CollegeProGameCache";
    /**
     * Guards only the creation of the single instance in getInstance; the data methods below use
     * other locks or none.
     */
    private static final Object mLock = new Object();
    private static CollegeGameCache mInstance = null;
    
    /**
     * Number of consecutive failed downloads tolerated before cached data is replaced with empty
     * data; each of the three update methods checks its own counter against it.
     */
    private static final int DOWNLOAD_RETRY_MAX = 5;

    // Live games cache data
    private ArrayList<CollegeGame> mLiveFootballGameList;
    private ArrayList<CollegeGame> mLiveBasketballGameList;

    /**
     * Each holds the one game for the primary team in that sport; null means none is cached, which
     * makes shouldUpdatePrimaryTeamGame return true.
     */
    private CollegeGame mPrimaryFootballGame;
    private CollegeGame mPrimaryBasketballGame;
    
    // Access-ordered map, used as an LRU cache keyed by conference and sport
    private final HashMap<String, WeekGamesList> mWeekGamesCache;

    // Cache timers
    private ExpirationTimeStamp mLiveFootballGameStamp = new ExpirationTimeStamp(30 * 1000);
    /**
     * Each stamp is renewed only when the matching list or game is stored, so the shouldUpdate
     * methods measure expiry from the last store, not from the last download attempt.
     */
    private ExpirationTimeStamp mLiveBasketballGameStamp = new ExpirationTimeStamp(30 * 1000);
    private ExpirationTimeStamp mFootballGameStamp = new ExpirationTimeStamp(30 * 1000);
    private ExpirationTimeStamp mBasketballGameStamp = new ExpirationTimeStamp(30 * 1000);
    
    /**
     * A successful download resets its counter. Each counter is shared by both sports (the week
     * counter also by every conference), so failures for different keys add up on one counter.
     */
    private int mLiveGameRetryCounter = 0;
    private int mWeeksGameRetryCounter = 0;
    private int mTeamRetryCounter = 0;

    private CollegeGameCache() {
        // The third argument true makes the LinkedHashMap order entries by access, so iteration
        // runs from least to most recently used key.
        mWeekGamesCache = new LinkedHashMap<String, WeekGamesList>(CACHE_CAPACITY, 0.75f, true);
        
        // Starts with empty live lists and no primary games, so the live getters return empty
        // lists rather than null before the first update.
        resetLiveGameData();
    }

    public static CollegeGameCache getInstance() {
        // Holding mLock makes the null check and creation one step, so concurrent first calls
        // share one instance.
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new CollegeGameCache();
            }
            return mInstance;
        }
    }

    /**
     * Replaces both live lists with new empty ones rather than clearing them, so a list already
     * handed out by getLiveGameList keeps its contents. Stamps are not touched, and primary games
     * become null, so shouldUpdatePrimaryTeamGame returns true afterwards.
     */
    public void resetLiveGameData() {
        mLiveFootballGameList = new ArrayList<CollegeGame>();
        mLiveBasketballGameList = new ArrayList<CollegeGame>();
        mPrimaryFootballGame = null;
        mPrimaryBasketballGame = null;
    }

    // Sport id 1 is football; any other id is treated as basketball
    public ArrayList<CollegeGame> getLiveGameList(int sportId) {
        if (sportId == 1) {
            return mLiveFootballGameList;
        } else {
            return mLiveBasketballGameList;
        }
    }

    public CollegeGame getPrimaryTeamGame(int sportId) {
        if (sportId == 1) {
            return mPrimaryFootballGame;
        } else {
            return mPrimaryBasketballGame;
        }
    }

    /**
     * Returns null instead of throwing when the index is at or past the end of the sport's list;
     * e.g. index 3 on a two-game list gives null.
     */
    public CollegeGame getLiveGameAtIndex(int index, int sportId) {
        CollegeGame selectedGame = null;
        if (sportId == 1) {
            if (mLiveFootballGameList != null && mLiveFootballGameList.size() > index) {
                selectedGame = mLiveFootballGameList.get(index);
            }
        } else {
            if (mLiveBasketballGameList != null && mLiveBasketballGameList.size() > index) {
                selectedGame = mLiveBasketballGameList.get(index);
            }
        }
        return selectedGame;
    }

    /**
     * Returns the cached list object itself, so changes made by the caller appear in the cache; on
     * a miss it returns a new empty list that is not stored. The remove-and-put moves the key to
     * the most recent end, which the access-ordered get has already done.
     */
    public ArrayList<CollegeGame> getWeekGames(int sport, String conferenceId) {
        ArrayList<CollegeGame> gameList;
        String hashTag = createHashTag(sport, conferenceId);
        
        synchronized (mWeekGamesCache) {
            WeekGamesList list = mWeekGamesCache.get(hashTag);
            if (list != null) {
                mWeekGamesCache.remove(hashTag);    // Handle LRU caching
                mWeekGamesCache.put(hashTag, list);
                gameList = list.collegeGames;
            } else {
                gameList = new ArrayList<CollegeGame>();
            }            
        }
        return gameList;
    }

    /**
     * Gives 0 both when no entry exists for the key and when the entry holds an empty or null
     * list; the get still counts as an access in the access-ordered map.
     */
    public int getWeekGameTotal(int sport, String conferenceId) {
        int totalGames = 0;
        String hashTag = createHashTag(sport, conferenceId);
        
        synchronized (mWeekGamesCache) {
            WeekGamesList list = mWeekGamesCache.get(hashTag);
            if (list != null) {
                totalGames = list.size();
            }
        }
        
        return totalGames;
    }

    public int getLiveGameTotal(int sportId) {
        int totalGames = 0;
        if (sportId == 1) {
            if (mLiveFootballGameList != null) {
                totalGames = mLiveFootballGameList.size();
            }
        } else {
            if (mLiveBasketballGameList != null) {
                totalGames = mLiveBasketballGameList.size();
            }
        }
        return totalGames;
    }
    
    /**
     * Counts the cached primary game as 0 or 1, so callers can treat it like a list of at most one
     * game.
     */
    public int getPrimaryTeamTotal(int sportId) {
        int totalGames = 0;
        if (sportId == 1) {
            if (mPrimaryFootballGame != null) {
                totalGames = 1;
            }
        } else if (mPrimaryBasketballGame != null) {
            totalGames = 1;
        }
        return totalGames;
    }

    /**
     * True when the sport's live stamp has expired or its list is null; resetLiveGameData leaves a
     * non-null empty list, so an empty cache alone does not trigger an update.
     */
    public boolean shouldUpdateLiveGames(int sportId) {
        boolean expired;
        boolean totalDataIsInvalid;
        boolean shouldUpdateGames;
        if (sportId == 1) {
            expired = mLiveFootballGameStamp.hasExpired();
        } else {
            expired = mLiveBasketballGameStamp.hasExpired();
        }
        if (sportId == 1) {
            totalDataIsInvalid = mLiveFootballGameList == null;
        } else {
            totalDataIsInvalid = mLiveBasketballGameList == null;
        }
        shouldUpdateGames = expired || totalDataIsInvalid;
        LogUtils.debug(CLASS_LOG_TAG, "ShouldUpdateLiveGames? " + shouldUpdateGames);
        return shouldUpdateGames;
    }

    public boolean shouldUpdateWeeksGames(int sport, String conferenceId) {
        // Defaults to true so a conference and sport pair never cached is reported as needing a
        // download.
        boolean needsUpdate = true;
        
        synchronized (mWeekGamesCache) {
            // getWeekGamesList also refreshes the key's recency; it takes the same lock again,
            // which Java monitors allow because they are reentrant.
            WeekGamesList weeksGames = getWeekGamesList(sport, conferenceId);
            if (weeksGames != null) {
                needsUpdate = weeksGames.needsUpdate();
            }
        }
        
        return needsUpdate;
    }

    public boolean shouldUpdatePrimaryTeamGame(int sportId) {
        boolean expired;
        boolean totalDataIsInvalid;
        boolean shouldUpdateGames;
        if (sportId == 1) {
            expired = mFootballGameStamp.hasExpired();
        } else {
            expired = mBasketballGameStamp.hasExpired();
        }
        if (sportId == 1) {
            totalDataIsInvalid = mPrimaryFootballGame == null;
        } else {
            totalDataIsInvalid = mPrimaryBasketballGame == null;
        }
        shouldUpdateGames = expired || totalDataIsInvalid;
        LogUtils.debug(CLASS_LOG_TAG, "shouldUpdatePrimaryTeamGame? " + shouldUpdateGames);
        return shouldUpdateGames;
    }
    
    
    /**
     * On failure the old list stays: failures one to five only raise the counter to 5, and the
     * sixth and every later consecutive failure store an empty list with a fresh stamp, since the
     * counter is reset only on success.
     */
    public void updateLiveGames(int sportId, String confId, String primaryTeamId) {
        ArrayList<CollegeGame> gameDataList = downloadAllGamesInProgressSortedByConference(sportId, confId);
        
        LogUtils.debug(CLASS_LOG_TAG, "Updating Live Games : " + (gameDataList == null ? "null" : gameDataList.size()));
        if (gameDataList != null) {
            mLiveGameRetryCounter = 0;
            setLiveGameList(gameDataList, sportId);
        } else {
            if (mLiveGameRetryCounter >= DOWNLOAD_RETRY_MAX) {
                setLiveGameList(new ArrayList<CollegeGame>(), sportId);
            } else {
                mLiveGameRetryCounter++;
            }
        }
    }

    public void updateWeekGames(int sportId, String confId) {
        // The week number comes from CollegeDataManager per sport, but the cache key holds no
        // week, so an entry simply holds whichever week was current at its last store.
        int week = CollegeDataManager.getWeekNumber(sportId);
        ArrayList<CollegeGame> gameDataList = downloadGamesForWeek(sportId, confId, week);
        LogUtils.debug(CLASS_LOG_TAG, "Updating Week " + week + " Games : " + (gameDataList == null ? 0 : gameDataList.size()));
        if (gameDataList != null) {
            mWeeksGameRetryCounter = 0;
            setWeeksGameList(gameDataList, sportId, confId);
        } else {
            if (mWeeksGameRetryCounter >= DOWNLOAD_RETRY_MAX) {
                setWeeksGameList(new ArrayList<CollegeGame>(), sportId, confId);
            } else {
                mWeeksGameRetryCounter++;
            }
        }
    }

    public void updatePrimaryTeamGame(int sportId, String primaryTeamId, String confId) {
        int week = CollegeDataManager.getWeekNumber(sportId);
        CollegeGame collegeGame = downloadPrimaryTeamGame(sportId, week, confId, primaryTeamId);
        LogUtils.debug(CLASS_LOG_TAG, "Updating Primary Team Game " + primaryTeamId + " : isNull? : " + (collegeGame == null));
        // Unlike the other updates, reaching the limit also resets the counter: failures one to
        // five raise it to 5, and the sixth stores null with a fresh stamp and sets it back to 0.
        // A null game keeps shouldUpdatePrimaryTeamGame true, so downloads continue.
        if (collegeGame != null || mTeamRetryCounter >= DOWNLOAD_RETRY_MAX) {
            mTeamRetryCounter = 0;
            setPrimaryTeamGame(collegeGame, sportId);
        } else {
            mTeamRetryCounter++;
        }
    }
    
    private WeekGamesList getWeekGamesList(int sport, String conferenceId) {
        WeekGamesList weeksGames = null;
        String hashTag = createHashTag(sport, conferenceId);
        synchronized (mWeekGamesCache) {
            weeksGames = mWeekGamesCache.get(hashTag);
            if (weeksGames != null) {
                mWeekGamesCache.remove(hashTag);    // Handle LRU caching
                mWeekGamesCache.put(hashTag, weeksGames);
            }
        }
        return weeksGames;
    }
    
    /**
     * Builds the map key as conference, underscore, sport; e.g. conference "12" and sport 1 give
     * "12_1", and a null conferenceId becomes the text "null" in the key.
     */
    private String createHashTag(int sport, String conferenceId) {
        return conferenceId + "_" + sport;
    }

    // If a list already exists for this sport and conference, it is replaced by the new games.
    private void setWeeksGameList(ArrayList<CollegeGame> gameList, int sportId, String confId) {
        if (gameList != null) {
            String hashTag = createHashTag(sportId, confId);
            synchronized (mWeekGamesCache) {
                // Updating an existing WeekGamesList in place renews its own stamp; a new entry
                // gets a fresh stamp from its constructor.
                WeekGamesList weekGames = mWeekGamesCache.get(hashTag);
                if (weekGames != null) {
                    weekGames.updateWeekGamesList(gameList);
                } else {
                    mWeekGamesCache.put(hashTag, new WeekGamesList(gameList));
                }                
            }
        }
    }

    private void setLiveGameList(ArrayList<CollegeGame> gameList, int sportId) {
        if (gameList != null) {
            if (sportId == 1) {
                synchronized (mLiveFootballGameList) {
                    mLiveFootballGameList = gameList;
                    // The stamp is renewed even for the empty list stored after repeated failures,
                    // so that empty result counts as fresh until the stamp expires.
                    mLiveFootballGameStamp.updateTime();
                }
            } else {
                synchronized (mLiveBasketballGameList) {
                    mLiveBasketballGameList = gameList;
                    mLiveBasketballGameStamp.updateTime();
                }
            }
        }
    }

    private void setPrimaryTeamGame(CollegeGame collegeGame, int sportId) {
        if (sportId == 1) {
            // Storing null still renews the stamp, but shouldUpdatePrimaryTeamGame returns true
            // anyway because of its null check.
            mPrimaryFootballGame = collegeGame;
            mFootballGameStamp.updateTime();
        } else {
            mPrimaryBasketballGame = collegeGame;
            mBasketballGameStamp.updateTime();
        }
    }

    private ArrayList<CollegeGame> downloadGamesInProgress(int sportId, String confId) {
        CollegeGameParser gameParser = new CollegeGameParser();
        return gameParser.getGamesInProgress(sportId, confId);
    }

    private ArrayList<CollegeGame> downloadAllGamesInProgressSortedByConference(int sportId, String confId) {
        CollegeGameParser gameParser = new CollegeGameParser();
        return gameParser.getAllGamesInProgressSortedByConference(sportId, 20, confId);
    }

    private ArrayList<CollegeGame> downloadGamesForWeek(int sportId, String confId, int week) {
        CollegeGameParser gameParser = new CollegeGameParser();
        return gameParser.getCollegeGamesForWeek(sportId, week, confId);
    }

    private ArrayList<CollegeGame> downloadFinalGames(int sportId, String confId) {
        CollegeGameParser gameParser = new CollegeGameParser();
        return gameParser.getFinalGames(sportId, confId);
    }

    private CollegeGame downloadPrimaryTeamGame(int sportId, int week, String confId, String primaryTeamId) {
        CollegeGameParser gameParser = new CollegeGameParser();
        return gameParser.getPrimaryTeamGame(sportId, week, confId, primaryTeamId);
    }

    /**
     * Appends top-25 games not already in liveGames, judging duplicates by CollegeGame's equals,
     * and returns the same list it was given; a null on either side leaves liveGames unchanged.
     */
    private ArrayList<CollegeGame> addTop25GamesToList(ArrayList<CollegeGame> liveGames, int sportId) {
        ArrayList<CollegeGame> top25Games = downloadGamesInProgress(sportId, "9999");
        LogUtils.debug(CLASS_LOG_TAG, "addTop25GamesToList : " + (top25Games == null ? "null" : top25Games.size()));
        if (liveGames != null && top25Games != null) {
            for (CollegeGame cg : top25Games) {
                if (!liveGames.contains(cg)) {
                    liveGames.add(cg);
                }
            }
        }
        return liveGames;
    }
    
    private ArrayList<CollegeGame> addAllLiveGamesToList(ArrayList<CollegeGame> liveGames, int sportId,
                                                         String primaryConfId) {
        // Same merge as the top-25 method, but the added games come from the all-conference
        // in-progress download for primaryConfId.
        ArrayList<CollegeGame> allLiveGames = downloadAllGamesInProgressSortedByConference(sportId, primaryConfId);
        LogUtils.debug(CLASS_LOG_TAG, "addAllLiveGamesToList : " + (allLiveGames == null ? "null" : allLiveGames.size()));
        if (liveGames != null && allLiveGames != null) {
            for (CollegeGame cg : allLiveGames) {
                if (!liveGames.contains(cg)) {
                    liveGames.add(cg);
                }
            }
        }
        return liveGames;
    }
    
    /**
     * With timeCheck set, only final games that CollegeDataManager.isFinalGameWithinTimeRange
     * accepts are appended, otherwise all of them; unlike the two methods above, no duplicate
     * check is made.
     */
    private ArrayList<CollegeGame> addFinalGamesToList(ArrayList<CollegeGame> liveGames, boolean timeCheck, int sportId, String confId) {
        ArrayList<CollegeGame> finalGames = downloadFinalGames(sportId, confId);
        LogUtils.debug(CLASS_LOG_TAG, "addFinalGamesToList : " + (finalGames == null ? "null" : finalGames.size()));
        if (liveGames != null && finalGames != null) {
            if (timeCheck) {
                for (CollegeGame cg : finalGames) {
                    if (CollegeDataManager.isFinalGameWithinTimeRange(cg)) {
                        liveGames.add(cg);
                    }
                }
            } else {
                liveGames.addAll(finalGames);
            }
        }
        return liveGames;
    }

    //////////////////////////////////////////////////////////////////////////////////

    private class WeekGamesList {

        /**
         * Each cached week list has its own expiry stamp, so different conference and sport
         * entries age independently.
         */
        private ExpirationTimeStamp expirationTime = new ExpirationTimeStamp(30 * 1000);
        public ArrayList<CollegeGame> collegeGames = null;

        WeekGamesList(ArrayList<CollegeGame> gameList) {
            collegeGames = gameList;
            expirationTime.updateTime();
        }

        public int size() {
            // Treats a null list as empty.
            return collegeGames == null ? 0 : collegeGames.size();
        }

        public boolean needsUpdate() {
            return expirationTime.hasExpired();
        }
        
        public void updateWeekGamesList(ArrayList<CollegeGame> gameList) {
            collegeGames = gameList;
            expirationTime.updateTime();
        }
    }
}
