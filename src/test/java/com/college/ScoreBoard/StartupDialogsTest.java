/*
 * Checks MainActivity's startup dialogs under Robolectric by launching it several times in one
 * test. The rater's launch counter sits in prefs under rater_launch_count, and the messages feed
 * is written as a file through AppHarness. The launch helpers wait until the startup check has
 * either raised a new dialog or bumped the counter, then idle a little longer so that queued work
 * settles. Each test then reads the latest dialog through ShadowAlertDialog, clicks its buttons,
 * and checks the counter and any store intent that was started.
 */
package com.college.ScoreBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.JalriZo.PrefUtils;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** After the splash a new server message is shown once; otherwise the launch counts toward the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartupDialogsTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, false);

	private final Context context = RuntimeEnvironment.getApplication();

	/** Launches and waits until the startup check has either shown a new dialog or counted the launch. */
	private MainActivity launch(int countBefore) {
		// Taken before building, so a dialog left over from an earlier launch in the same test is
		// not mistaken for this launch's result.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Passes on whichever comes first: a different latest dialog, or the counter rising above
		// countBefore. The caller must therefore pass the counter's value as it stood before this
		// launch.
		assertTrue(AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				|| PrefUtils.getInt(context, "rater_launch_count", 0) > countBefore, 20000, 500));
		// The condition never holds, so the call only idles for its full span, letting work queued
		// after the first sign finish before the caller asserts.
		AppHarness.idleUntil(() -> false, 300, 100);
		return main;
	}

	/** Launches once the prompt was answered: the launch neither counts nor asks, so wait a while past the splash. */
	private static void launchAnswered() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An answered prompt gives neither a dialog nor a count to wait for, so the hidden splash
		// image serves as the sign that startup has run.
		assertTrue(AppHarness.idleUntil(() -> main.findViewById(R.id.splash_image).getVisibility() == View.GONE, 20000, 500));
		// An extra idle with a never-true condition, long enough for a late dialog or count to
		// show up and fail the caller's checks.
		AppHarness.idleUntil(() -> false, 1500, 500);
	}

	private static String shown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog stays the latest one, so isShowing decides whether it counts as
		// shown; this returns null both for a dismissed dialog and for a launch that raised none.
		return dialog.isShowing() ? shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() : null;
	}

	@Test
	public void eachNewServerMessageIsShownOnceThenLaunchesCount() throws Exception {
		// The first message has no id and is skipped, so launches show Welcome and then Sweet 16,
		// one new message per launch and in feed order.
		AppHarness.write("messages/basketball.xml", "<messages><message><title>No id</title><text>Skipped</text></message>"
				+ "<message id=\"2012-03-12\"><title>Welcome</title><text>Bracket season is here.</text></message>"
				+ "<message id=\"2012-03-19\"><title>Sweet 16</title><text>Regionals start Thursday.</text></message></messages>");
		launch(0);
		assertEquals("Welcome: Bracket season is here.", shown());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		launch(0);
		assertEquals("Sweet 16: Regionals start Thursday.", shown());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Launches that showed a message did not count toward the rating prompt.
		assertEquals(0, PrefUtils.getInt(context, "rater_launch_count", 0));

		// With both messages seen, the third launch shows nothing and counts once.
		launch(0);
		assertNull(shown());
		assertEquals(1, PrefUtils.getInt(context, "rater_launch_count", 0));
	}

	@Test
	public void theFifthCountedLaunchAsksAndYesOpensTheStore() throws Exception {
		// Files.delete throws if the file is absent, so the feed must exist at this point;
		// removing it leaves no message to show ahead of the prompt.
		Files.delete(Paths.get("target/testdata/messages/basketball.xml"));
		// At 3, the next launch counts to 4 without asking; the one after is the fifth counted
		// launch.
		PrefUtils.saveInt(context, "rater_launch_count", 3);
		launch(3);
		// No dialog at all has been shown in this test yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The counter goes from 4 to 5, and this fifth counted launch raises the rating prompt.
		MainActivity main = launch(4);
		assertEquals("Rate this app: If you enjoy College Basketball Scoreboard, please take a moment to rate it.", shown());

		// The positive button is expected to open the store page through an ACTION_VIEW intent
		// with a market URI.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the click before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=smartPhones.collegeScoreboard.basketball", store.getDataString());
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		// Once the prompt is answered, a later launch must neither raise a new dialog (the same
		// object stays latest) nor count (the counter stays at 5).
		launchAnswered();
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(5, PrefUtils.getInt(context, "rater_launch_count", 0));
	}

	@Test
	public void noStopsAsking() throws Exception {
		// An empty feed has no message to show, so the rater is reached on this launch.
		AppHarness.write("messages/basketball.xml", "<messages/>");
		// At 4, this launch is the fifth counted one and raises the prompt.
		PrefUtils.saveInt(context, "rater_launch_count", 4);
		launch(4);
		assertEquals("No thanks", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Answering No must also stop both the counting and the asking, as the checks below show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		launchAnswered();
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(5, PrefUtils.getInt(context, "rater_launch_count", 0));
	}
}
