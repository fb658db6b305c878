/*
 * Launches MainActivity and checks that the splash is up at once, then that it goes away, the News
 * list fills and the ticker gets text. The wait allows 20 s of real time and moves the looper a
 * second per pass.
 */
package com.college.ScoreBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash, then the News page of the default conference, with the ticker. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, false);

	@Test
	public void splashThenNewsOfTheDefaultConferenceWithTheTicker() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View splash = activity.findViewById(R.id.splash_image);
		assertEquals(View.VISIBLE, splash.getVisibility());

		assertTrue(AppHarness.idleUntil(() -> splash.getVisibility() == View.GONE && activity.findViewById(R.id.list_news) != null
				&& ((ListView) activity.findViewById(R.id.list_news)).getAdapter() != null
				&& ((TextView) activity.findViewById(R.id.scrollText)).getText().length() > 0, 20000, 1000));
		assertEquals("Top 25", ((TextView) activity.findViewById(R.id.news_conf_name)).getText().toString());
		ListView news = (ListView) activity.findViewById(R.id.list_news);
		// The adapter counts footer views too, so they are subtracted to get the 20 headline rows.
		assertEquals(20, news.getAdapter().getCount() - news.getFooterViewsCount());
		assertTrue(activity.findViewById(R.id.news).isSelected());
		assertFalse(activity.findViewById(R.id.scores).isSelected());
		// The ticker must carry a headline from the served data.
		assertTrue(((TextView) activity.findViewById(R.id.scrollText)).getText().toString().contains("Wildcats roll past Hilltoppers"));
	}
}
