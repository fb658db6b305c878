/*
 * Runs MainActivity.LicenseChecker directly with a one-week interval and reads its decision from
 * the LicenseChecker log tag and from the dialogs shown. The last check time lives under
 * license_check_time in the preference file named after the package, so saveCheckTime can move it
 * before a check. refuse runs a check on the UI thread and returns the newest alert dialog.
 * notLicensedShown looks for any shown dialog that carries the not-licensed title.
 */
package com.college.ScoreBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The weekly licence check, the not-licensed dialog's buttons, and no check at launch in this free build. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, true);

	/**
	 * One week in milliseconds: 7 × 86400000 = 604800000.
	 */
	private static final long WEEK = 604800000L;

	@Test
	public void refusalShowsTheNotLicensedDialogWhoseButtonsQuitOrOpenTheStore() {
		// Each refusal uses a new activity, because either button finishes the activity it belongs
		// to.
		MainActivity quit = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = refuse(quit);
		assertEquals(quit.getString(R.string.not_licensed_title), shadowOf(dialog).getTitle().toString());
		assertEquals(quit.getString(R.string.not_licensed_message), shadowOf(dialog).getMessage().toString());
		assertEquals(quit.getString(R.string.not_licensed_quit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the button's posted work run before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(quit.isFinishing());
		assertNull(shadowOf(quit).getNextStartedActivity());

		MainActivity get = Robolectric.buildActivity(MainActivity.class).setup().get();
		dialog = refuse(get);
		assertEquals(get.getString(R.string.not_licensed_get), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(get).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The positive button opens the app's store page and also finishes the activity.
		assertEquals("market://details?id=smartPhones.collegeScoreboard.basketball", store.getDataString());
		assertTrue(get.isFinishing());
	}

	@Test
	public void aCheckWithinTheWeekAcceptsAndAnOlderOneAsksAgain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Six days ago is inside the 604800000 ms window, so no check is logged and no dialog
		// shows; eight days ago is past it, so the check runs and is refused.
		saveCheckTime(activity, System.currentTimeMillis() - 6 * 86400000L);
		activity.new LicenseChecker(activity).checkLicense(WEEK);
		assertTrue(ShadowLog.getLogsForTag("LicenseChecker").isEmpty());
		assertFalse(notLicensedShown(activity));

		saveCheckTime(activity, System.currentTimeMillis() - 8 * 86400000L);
		activity.new LicenseChecker(activity).checkLicense(WEEK);
		assertEquals("checkAccess -> dontAllow", ShadowLog.getLogsForTag("LicenseChecker").get(0).msg);
		assertTrue(notLicensedShown(activity));
	}

	@Test
	public void refusalOnTheSplashThreadShowsTheDialog() throws Exception {
		// the licensed build checks in SplashLoader.doInBackground, off the UI thread
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The check runs on another thread, which is joined; the dialog can then appear only once
		// the main looper runs what that thread posted.
		Thread splash = new Thread(() -> activity.new LicenseChecker(activity).checkLicense(WEEK));
		splash.start();
		splash.join();
		assertTrue(AppHarness.idleUntil(() -> notLicensedShown(activity), 3000, 100));
	}

	@Test
	public void freeBuildDoesNotCheckAtLaunch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the splash ends after its background work, where the licensed build checks
		assertTrue(AppHarness.idleUntil(() -> activity.findViewById(R.id.splash_image).getVisibility() == View.GONE, 10000, 200));
		assertTrue(ShadowLog.getLogsForTag("LicenseChecker").isEmpty());
		assertFalse(notLicensedShown(activity));
		assertFalse(activity.isFinishing());
	}

	private static AlertDialog refuse(MainActivity activity) {
		activity.new LicenseChecker(activity).checkLicense(WEEK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	private static boolean notLicensedShown(Context context) {
		return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
				&& context.getString(R.string.not_licensed_title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())));
	}

	private static void saveCheckTime(Context context, long millis) {
		// commit writes at once, so the next checkLicense reads the new time.
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putLong("license_check_time", millis).commit();
	}
}
