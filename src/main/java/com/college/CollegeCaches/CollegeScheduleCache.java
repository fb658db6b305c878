/*
 * Keeps one league schedule list per conference, week and sport in an access-ordered map locked on
 * itself, each with a five-minute ExpirationTimeStamp. Callers ask shouldUpdateLeagueSchedule,
 * call updateLeagueSchedule to download and replace the list, and read through getLeagueShedules,
 * getLeagueScheduleTotal or getLeagueScheduleAtIndex. The download runs outside the lock; only map
 * access is serialized.
 */
package com.college.CollegeCaches;

import com.SmartTime.ExpirationTimeStamp;
import com.JalriZo.LogUtils;
import com.college.Objects.CollegeSchedule;
import com.college.Parsing.CollegeScheduleParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Singleton cache of league schedules per sport, week and conference. Each entry is refetched once
 * its 5 minute timer has expired. Stored lists are replaced, never changed in place.
 */
public class CollegeScheduleCache {

    private static final int CACHE_CAPACITY = 15;

    private static final String CLASS_LOG_TAG = "CollegeScheduleCache";
    /**
     * Guards only the lazy creation of the instance; entries are guarded by the map's own monitor.
     */
    private static final Object mLock = new Object();
    private static CollegeScheduleCache mInstance = null;

    private static final int DOWNLOAD_RETRY_MAX = 5;

    // Access-ordered map, keyed by conference, week and sport
    private final HashMap<String, SchedulesList> mSchedulesCache;

    /**
     * Changed only in updateLeagueSchedule: reset to 0 on success, and raised by one per failure
     * until it reaches DOWNLOAD_RETRY_MAX.
     */
    private int mScheduleRetryCounter = 0;

    private CollegeScheduleCache() {
        // CACHE_CAPACITY is only the initial table size here.
        mSchedulesCache = new LinkedHashMap<String, SchedulesList>(CACHE_CAPACITY, 0.75f, true);
    }

    public static CollegeScheduleCache getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new CollegeScheduleCache();
            }
            return mInstance;
        }
    }

    /**
     * On a miss this returns a new empty list that is not stored.
     */
    public ArrayList<CollegeSchedule> getLeagueShedules(int sport, int week, String conferenceId) {
        synchronized (mSchedulesCache) {
            SchedulesList list = mSchedulesCache.get(createHashTag(sport, week, conferenceId));
            if (list != null) {
                // The stored list itself is returned, so callers must not change it. A later
                // update swaps in a new list and leaves this one as it was.
                return list.schedules;
            }
        }
        return new ArrayList<CollegeSchedule>();
    }

    public int getLeagueScheduleTotal(int sport, int week, String conferenceId) {
        synchronized (mSchedulesCache) {
            SchedulesList list = mSchedulesCache.get(createHashTag(sport, week, conferenceId));
            return list == null ? 0 : list.size();
        }
    }

    /**
     * Returns null when index is outside the held list.
     */
    public CollegeSchedule getLeagueScheduleAtIndex(int index, int sport, int week, String conferenceId) {
        // Indexes a list reference taken under the lock. A concurrent update replaces the entry's
        // list but not this one, so the bounds check still holds.
        ArrayList<CollegeSchedule> schedules = getLeagueShedules(sport, week, conferenceId);
        if (index >= 0 && index < schedules.size()) {
            return schedules.get(index);
        }
        return null;
    }

    /**
     * Returns true when nothing is held yet for this sport, week and conference, or its timer has
     * run out.
     */
    public boolean shouldUpdateLeagueSchedule(int sport, int week, String conferenceId) {
        boolean needsUpdate = true;
        synchronized (mSchedulesCache) {
            SchedulesList list = mSchedulesCache.get(createHashTag(sport, week, conferenceId));
            if (list != null) {
                needsUpdate = list.needsUpdate();
            }
        }
        LogUtils.debug(CLASS_LOG_TAG, "shouldUpdateLeagueSchedule? " + needsUpdate);
        return needsUpdate;
    }

    /**
     * A failed download keeps the old list. One retry counter serves every key; from the sixth
     * consecutive failure onward each failure stores an empty list. Only a successful download
     * resets the counter.
     */
    public void updateLeagueSchedule(int sport, int week, String conferenceId) {
        // Each week has its own key, so refreshing week 3 leaves week 4's list and timer
        // untouched.
        ArrayList<CollegeSchedule> schedules = new CollegeScheduleParser().getSchedules(sport, week,
                conferenceId);
        LogUtils.debug(CLASS_LOG_TAG, "Updating Week " + week + " Schedules : " + (schedules == null ? "null" : schedules.size()));
        if (schedules != null) {
            mScheduleRetryCounter = 0;
            setScheduleList(schedules, sport, week, conferenceId);
        } else {
            // Trace: five failures in a row take the counter from 0 to 5 and keep the old list.
            // The sixth failure, and each one after it, stores an empty list. That restarts the
            // key's timer, so shouldUpdateLeagueSchedule reports false for the next five minutes.
            if (mScheduleRetryCounter >= DOWNLOAD_RETRY_MAX) {
                setScheduleList(new ArrayList<CollegeSchedule>(), sport, week, conferenceId);
            } else {
                mScheduleRetryCounter++;
            }
        }
    }

    // The key is the conference id, the week and the sport, joined by underscores.
    private String createHashTag(int sport, int week, String conferenceId) {
        // Conference 12, week 3 and sport 2 give the key 12_3_2.
        return conferenceId + "_" + week + "_" + sport;
    }

    private void setScheduleList(ArrayList<CollegeSchedule> schedules, int sport, int week, String conferenceId) {
        String hashTag = createHashTag(sport, week, conferenceId);
        synchronized (mSchedulesCache) {
            SchedulesList list = mSchedulesCache.get(hashTag);
            if (list != null) {
                // An existing entry's list is swapped and its timer restarted. A new key gets a
                // new entry that is stamped in its constructor.
                list.updateSchedulesList(schedules);
            } else {
                mSchedulesCache.put(hashTag, new SchedulesList(schedules));
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////

    private class SchedulesList {

        /**
         * 5 * 60 * 1000 = 300000 ms.
         */
        private ExpirationTimeStamp expirationTime = new ExpirationTimeStamp(5 * 60 * 1000);
        public ArrayList<CollegeSchedule> schedules = null;

        SchedulesList(ArrayList<CollegeSchedule> scheduleList) {
            schedules = scheduleList;
            // Stamping on creation makes a newly stored list fresh for five minutes rather than
            // expired at once.
            expirationTime.updateTime();
        }

        public int size() {
            return schedules == null ? 0 : schedules.size();
        }

        public boolean needsUpdate() {
            return expirationTime.hasExpired();
        }

        public void updateSchedulesList(ArrayList<CollegeSchedule> scheduleList) {
            schedules = scheduleList;
            expirationTime.updateTime();
        }
    }
}
