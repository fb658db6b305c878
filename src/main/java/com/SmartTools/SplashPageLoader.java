/*
 * Runs a splash sequence across two threads. The loading hook runs on the caller's thread, the
 * background work runs on a new thread, and the removal and completion hooks run back on the UI
 * thread. The background thread pads the total time, measured from start, up to mSleepTime, so
 * quick work still keeps the splash up for the full minimum.
 */
package com.SmartTools;

import android.app.Activity;
import android.os.SystemClock;

import com.JalriZo.LogUtils;

/**
 * Shows a splash page, does work in the background while it shows, and removes it once the work
 * is done and at least sleepTime has passed.
 *
 */
public abstract class SplashPageLoader {

	private static final String CLASS_TAG = "SplashPageLoader";

	private final Activity mActivity;
	private final long mSleepTime;


	public SplashPageLoader(Activity activity, long sleepTime) {
		mActivity = activity;
		mSleepTime = sleepTime;
	}


	/**
	 * Must be called on the UI thread. loadSplashImage runs at once; doInBackground runs on a new
	 * thread; removeSplashImage and then onCompletion run on the UI thread.
	 */
	public void start() {
		final long startMillis = SystemClock.uptimeMillis();

		loadSplashImage();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failure in the background work still removes the splash.
				try {
					doInBackground();
				} catch (Exception e) {
					LogUtils.error(CLASS_TAG, "Error in the splash background work", e);
				}

				// Elapsed time is counted from uptimeMillis taken at start. With sleepTime 2000
				// and work that takes 1500 ms, remaining is 500 and the thread sleeps that long;
				// work over 2000 ms skips the sleep.
				long remaining = mSleepTime - (SystemClock.uptimeMillis() - startMillis);
				if (remaining > 0) {
					try {
						Thread.sleep(remaining);
					} catch (InterruptedException e) {
						LogUtils.warning(CLASS_TAG, "Splash wait interrupted", e);
					}
				}

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						removeSplashImage();
						onCompletion();
					}
				});
			}
		}).start();
	}


	protected abstract void loadSplashImage();

	protected abstract void doInBackground();

	protected abstract void removeSplashImage();

	protected abstract void onCompletion();

}
