/*
 * Stops the feed server before launch to see each page's error footer. It also runs two launches
 * to see that a server message appears once and that the later launch counts toward the rating
 * prompt instead. footer waits for a list and reads its single row, and messages keeps only the
 * dialogs opened over the given activity.
 */
package com.college.ScoreBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.widget.ListView;
import android.widget.TextView;

import com.JalriZo.PrefUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Error paths: the servers down give the "not available" footers and an empty ticker; a server message shows once. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, true);

	@Test
	public void serversDownGiveNotAvailableFootersAndAnEmptyTicker() {
		// Stopped after the rule started it, so every feed request fails.
		AppHarness.stopServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Headlines Are Not Available for :\nBasketball - Top 25", footer(activity, R.id.list_news));
		activity.findViewById(R.id.scores).performClick();
		assertEquals("Games Are Not Available for :\nBasketball - Top 25", footer(activity, R.id.list_scores));
		activity.findViewById(R.id.schedule).performClick();
		assertEquals("Schedules Are Not Available for :\nBasketball - Top 25 - Post Season", footer(activity, R.id.list_schedules));

		// a refresh later, still nothing to show and no crash
		AppHarness.idleUntil(() -> false, 300, 61000);
		assertEquals("", ((TextView) activity.findViewById(R.id.scrollText)).getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void serverMessageShownOnlyOnce() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(AppHarness.idleUntil(() -> messages(first).size() == 1, 10000, 200));
		assertEquals("Welcome", shadowOf(messages(first).get(0)).getTitle().toString());
		assertEquals("Bracket season is here. Live scores for every tournament game are on the Scores tab.",
				shadowOf(messages(first).get(0)).getMessage().toString());
		// No launch is counted on a launch that shows a message.
		assertEquals(0, PrefUtils.getInt(first, "rater_launch_count", 0));

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		// with no new message the launch counts toward the rating prompt instead
		assertTrue(AppHarness.idleUntil(() -> PrefUtils.getInt(second, "rater_launch_count", 0) == 1, 10000, 200));
		assertEquals(0, messages(second).size());
	}

	private static List<AlertDialog> messages(MainActivity activity) {
		// Shown dialogs from every activity in the test are kept together, so each is matched by
		// the activity its context wraps; without this the second launch would see the first
		// launch's dialog.
		return ShadowDialog.getShownDialogs().stream().filter(dialog -> ((ContextWrapper) dialog.getContext()).getBaseContext() == activity)
				.map(dialog -> (AlertDialog) dialog).collect(Collectors.toList());
	}

	/** The text of the list's error footer, once the list is on screen. */
	private static String footer(MainActivity activity, int listId) {
		assertTrue(AppHarness.idleUntil(() -> activity.findViewById(listId) != null
				&& ((ListView) activity.findViewById(listId)).getAdapter() != null, 20000, 200));
		ListView list = activity.findViewById(listId);
		// Exactly one row means the list holds only the footer and no data rows.
		assertEquals(1, list.getAdapter().getCount());
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.error_footer_text)).getText().toString();
	}
}
