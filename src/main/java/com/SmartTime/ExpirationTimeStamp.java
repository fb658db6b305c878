/*
 * Tracks freshness with one stamp and a life span. Both methods synchronize on the instance, so an
 * updateTime on one thread is seen by a hasExpired on another.
 */
package com.SmartTime;

/**
 * A time stamp that expires a fixed time after it was last updated. It is expired until the first
 * updateTime, so the first check always asks for a download.
 *
 */
public class ExpirationTimeStamp {

	private final long mLifeMillis;
	private long mStampMillis = 0;
	private boolean mStamped = false;


	public ExpirationTimeStamp(long millis) {
		mLifeMillis = millis;
	}


	public synchronized boolean hasExpired() {
		// The comparison is >=, so a zero life span counts as expired immediately after every
		// update.
		return !mStamped || (System.currentTimeMillis() - mStampMillis >= mLifeMillis);
	}


	public synchronized void updateTime() {
		mStampMillis = System.currentTimeMillis();
		mStamped = true;
	}

}
