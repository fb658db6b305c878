/*
 * Holds a closed span as two millisecond fields. The constructor and both setters check their
 * input and throw the checked DateRangeException instead of storing a span whose end would come
 * before its start. When they throw, they leave the fields as they were.
 */
package com.SmartTime;

import java.util.Date;

/**
 * A span of time from a start to an end, both included
 *
 */
public class DateRange {

	private long mStartMillis;
	private long mEndMillis;


	/**
	 * The range runs from start to start + lengthMillis. A null start or a negative length is a
	 * DateRangeException.
	 */
	public DateRange(Date start, long lengthMillis) throws DateRangeException {
		if (start == null) {
			throw new DateRangeException("The start date is null");
		}
		if (lengthMillis < 0) {
			throw new DateRangeException("The length is negative: " + lengthMillis);
		}

		mStartMillis = start.getTime();
		// A zero length gives a one-instant range that still contains its start, because both ends
		// are included.
		mEndMillis = mStartMillis + lengthMillis;
	}


	/**
	 * True when start <= date <= end. A null date is not contained.
	 */
	public boolean contains(Date date) {
		if (date == null) {
			return false;
		}

		long millis = date.getTime();
		// Both comparisons are inclusive, so a date that falls exactly on the end, to the
		// millisecond, is contained.
		return millis >= mStartMillis && millis <= mEndMillis;
	}


	/**
	 * Moves the end, earlier or later. An end before the start is a DateRangeException and leaves
	 * the range as it was.
	 */
	public void setEnd(Date end) throws DateRangeException {
		if (end == null) {
			throw new DateRangeException("The end date is null");
		}
		if (end.getTime() < mStartMillis) {
			throw new DateRangeException("The end " + end + " is before the start " + new Date(mStartMillis));
		}

		mEndMillis = end.getTime();
	}


	/**
	 * Moves the start leadInMillis earlier. For example a 19:00 start with 300000 ms of lead-in
	 * starts at 18:55. A negative lead-in that would put the start after the end is a
	 * DateRangeException.
	 */
	public void addLeadInTime(long leadInMillis) throws DateRangeException {
		// A positive lead-in only moves the start earlier. The check can fail only for a negative
		// lead-in larger than the current length: on a 300000 ms range, -600000 puts the new start
		// 300000 ms past the end and throws.
		long newStart = mStartMillis - leadInMillis;
		if (newStart > mEndMillis) {
			throw new DateRangeException("The start " + new Date(newStart) + " is after the end " + new Date(mEndMillis));
		}

		mStartMillis = newStart;
	}


	@Override
	public String toString() {
		return new Date(mStartMillis) + " - " + new Date(mEndMillis);
	}


	public static class DateRangeException extends Exception {
		private static final long serialVersionUID = 1L;

		public DateRangeException(String message) {
			super(message);
		}
	}

}
