/*
 * Keeps one headline list per conference and sport in an access-ordered map, guarded by the map's
 * own monitor, and puts an ExpirationTimeStamp on each entry. Callers check shouldUpdateNews, call
 * updateHeadlines to download the first page and replace the entry, and read through getHeadlines
 * or getHeadlineAtIndex. Paging uses getMoreHeadlines, which only downloads, and then
 * addToHeadlineList, which merges. Downloads run outside the lock, so only map reads and writes
 * are serialized.
 */
package com.college.CollegeCaches;

import com.SmartTime.ExpirationTimeStamp;
import com.JalriZo.LogUtils;
import com.college.Objects.CollegeHeadline;
import com.college.Parsing.CollegeHeadlineParser;
import com.college.ScoreBoardUtils.CollegeDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Singleton cache of headlines per sport and conference. Each entry is refetched once its 5 minute
 * timer has expired. Stored lists are replaced, never changed in place, so a list a caller holds
 * keeps its contents.
 */
public class CollegeHeadlineCache {

    private static final int CACHE_CAPACITY = 15;

    private static final String CLASS_LOG_TAG = "CollegeHeadlineCache";
    /**
     * Guards only the lazy creation in getInstance; the map's contents are guarded by
     * synchronizing on mHeadlinesCache itself.
     */
    private static final Object mLock = new Object();
    private static CollegeHeadlineCache mInstance = null;

    private static final int DOWNLOAD_RETRY_MAX = 5;

    // Access-ordered map, keyed by conference and sport
    private final HashMap<String, HeadlinesList> mHeadlinesCache;

    /**
     * Changed only in updateHeadlines: reset to 0 on success, and raised by one per failure until
     * it reaches DOWNLOAD_RETRY_MAX.
     */
    private int mHeadlineRetryCounter = 0;

    private CollegeHeadlineCache() {
        // CACHE_CAPACITY is only the initial table size here.
        mHeadlinesCache = new LinkedHashMap<String, HeadlinesList>(CACHE_CAPACITY, 0.75f, true);
    }

    public static CollegeHeadlineCache getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new CollegeHeadlineCache();
            }
            return mInstance;
        }
    }

    /**
     * On a miss this returns a new empty list that is not stored.
     */
    public ArrayList<CollegeHeadline> getHeadlines(int sport, String conferenceId) {
        synchronized (mHeadlinesCache) {
            HeadlinesList list = mHeadlinesCache.get(createHashTag(sport, conferenceId));
            if (list != null) {
                // Returns the stored list itself, not a copy, so callers must not modify it. Later
                // updates swap in a new list and leave this one as it was.
                return list.headlines;
            }
        }
        return new ArrayList<CollegeHeadline>();
    }

    public int getHeadlineTotal(int sport, String conferenceId) {
        synchronized (mHeadlinesCache) {
            HeadlinesList list = mHeadlinesCache.get(createHashTag(sport, conferenceId));
            return list == null ? 0 : list.size();
        }
    }

    /**
     * Returns null when index is outside the held list.
     */
    public CollegeHeadline getHeadlineAtIndex(int index, int sport, String conferenceId) {
        // The list is fetched under the lock and indexed after the lock is released. Updates
        // replace the entry's list rather than changing it, so the bounds check stays valid for
        // this reference.
        ArrayList<CollegeHeadline> headlines = getHeadlines(sport, conferenceId);
        if (index >= 0 && index < headlines.size()) {
            return headlines.get(index);
        }
        return null;
    }

    /**
     * Returns true when nothing is held yet for this sport and conference, or its timer has run
     * out.
     */
    public boolean shouldUpdateNews(int sport, String conferenceId) {
        boolean needsUpdate = true;
        synchronized (mHeadlinesCache) {
            HeadlinesList list = mHeadlinesCache.get(createHashTag(sport, conferenceId));
            if (list != null) {
                needsUpdate = list.needsUpdate();
            }
        }
        LogUtils.debug(CLASS_LOG_TAG, "shouldUpdateNews? " + needsUpdate);
        return needsUpdate;
    }

    /**
     * Fetches the first page and replaces the held list. A failed download keeps the old list.
     * One retry counter serves every key; from the sixth consecutive failure onward each failure
     * stores an empty list. Only a successful download resets the counter.
     */
    public void updateHeadlines(int sport, String conferenceId) {
        // The download runs on the calling thread, outside the map's lock, so readers on other
        // threads are not held up. Offset 0 asks for the first page.
        ArrayList<CollegeHeadline> headlines = new CollegeHeadlineParser().getCollegeHeadlines(sport,
                conferenceId, 0);
        LogUtils.debug(CLASS_LOG_TAG, "Updating Headlines : " + (headlines == null ? "null" : headlines.size()));
        if (headlines != null) {
            mHeadlineRetryCounter = 0;
            setHeadlineList(headlines, sport, conferenceId);
        } else {
            // Worked through: failures one to five raise the counter from 0 to 5 and keep the old
            // list. The sixth and later failures find it at 5 and store an empty list, which also
            // restarts that key's five-minute timer.
            if (mHeadlineRetryCounter >= DOWNLOAD_RETRY_MAX) {
                setHeadlineList(new ArrayList<CollegeHeadline>(), sport, conferenceId);
            } else {
                mHeadlineRetryCounter++;
            }
        }
    }

    /**
     * Fetches the page after the held headlines. The result is returned, not stored; null when the
     * download fails.
     */
    public ArrayList<CollegeHeadline> getMoreHeadlines(int sport, String conferenceId) {
        // The offset is the number of headlines already held, so with 20 held the next request
        // starts at 20. A key with no entry gets offset 0 and fetches the first page again.
        int offset = getHeadlineTotal(sport, conferenceId);
        ArrayList<CollegeHeadline> headlines = new CollegeHeadlineParser().getCollegeHeadlines(sport,
                conferenceId, offset);
        LogUtils.debug(CLASS_LOG_TAG, "More Headlines at " + offset + " : " + (headlines == null ? "null" : headlines.size()));
        return headlines;
    }

    /**
     * Appends the headlines to the held list, skipping story ids already held. A new list is
     * stored, and the timer is left unchanged. A null list is ignored.
     */
    public void addToHeadlineList(ArrayList<CollegeHeadline> moreHeadlines, int sport, String conferenceId) {
        if (moreHeadlines == null) {
            return;
        }
        String hashTag = createHashTag(sport, conferenceId);
        synchronized (mHeadlinesCache) {
            HeadlinesList list = mHeadlinesCache.get(hashTag);
            if (list == null) {
                mHeadlinesCache.put(hashTag, new HeadlinesList(new ArrayList<CollegeHeadline>(moreHeadlines)));
            } else {
                // Merging into a copy leaves unchanged the list that getHeadlines handed out
                // earlier.
                ArrayList<CollegeHeadline> merged = new ArrayList<CollegeHeadline>(list.headlines);
                for (CollegeHeadline headline : moreHeadlines) {
                    // Headlines with an empty story id cannot be matched, so they are always
                    // appended. A repeated non-empty id, including one repeated inside
                    // moreHeadlines, is dropped because merged already holds the first.
                    if (headline.storyId.length() == 0
                            || CollegeDataManager.findHeadlineById(merged, headline.storyId) == null) {
                        merged.add(headline);
                    }
                }
                // The list is assigned directly instead of through updateHeadlinesList, so paging
                // does not push back the next refresh.
                list.headlines = merged;
            }
        }
    }

    // The key is the conference id, then an underscore, then the sport.
    private String createHashTag(int sport, String conferenceId) {
        // Conference 12 and sport 3 give the key 12_3.
        return conferenceId + "_" + sport;
    }

    private void setHeadlineList(ArrayList<CollegeHeadline> headlines, int sport, String conferenceId) {
        String hashTag = createHashTag(sport, conferenceId);
        synchronized (mHeadlinesCache) {
            HeadlinesList list = mHeadlinesCache.get(hashTag);
            if (list != null) {
                // An existing entry object is kept and its list swapped, which restarts its timer.
                // A new key gets a fresh entry whose constructor starts the timer.
                list.updateHeadlinesList(headlines);
            } else {
                mHeadlinesCache.put(hashTag, new HeadlinesList(headlines));
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////

    private class HeadlinesList {

        private ExpirationTimeStamp expirationTime = new ExpirationTimeStamp(5 * 60 * 1000);
        public ArrayList<CollegeHeadline> headlines = null;

        HeadlinesList(ArrayList<CollegeHeadline> headlineList) {
            headlines = headlineList;
            // The stamp is set at creation, so a new entry stays fresh for five minutes instead of
            // being expired as an unstamped ExpirationTimeStamp is.
            expirationTime.updateTime();
        }

        public int size() {
            return headlines == null ? 0 : headlines.size();
        }

        public boolean needsUpdate() {
            return expirationTime.hasExpired();
        }

        public void updateHeadlinesList(ArrayList<CollegeHeadline> headlineList) {
            headlines = headlineList;
            expirationTime.updateTime();
        }
    }
}
