/*
 * Drives the app's News page through Robolectric. Each test starts MainActivity, lets the main
 * looper run until the splash is gone and the Top 25 headlines are loaded, then taps buttons, list
 * rows and dialog items and reads back what the views show. Loads finish asynchronously, so every
 * step after a tap waits in await, which idles the looper through AppHarness until a condition
 * holds. The static helpers below are also imported by the Schedule and Scores tests, so changing
 * what they check changes those tests too.
 */
package com.college.ScoreBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.college.ScoreBoardUtils.Conference;

import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The News page of a conference, and a headline opened from it. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Rebuilds the harness state before each test with the America/New_York zone, which the
	 * time-zone footers and relative times are read under.
	 */
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh("America/New_York", false);

	@Test
	public void newsShowsHeadlinesStepsThroughConferencesAndPicksOne() {
		MainActivity activity = launch();
		ListView news = list(activity, R.id.list_news);
		// 21 rows are 20 headlines plus the More News footer at position 20, which the paging test
		// taps.
		assertEquals(21, news.getAdapter().getCount());
		assertEquals(1, news.getFooterViewsCount());
		// row joins the asked views' texts with "|"; row 1 shows its content preview, so all three
		// texts appear, while row 2 is asked only for title and time.
		assertEquals("Lehigh stuns Duke in overtime|1 hour ago|The Mountain Hawks made 11 points in the extra period.\n"
				+ "Full coverage continues on the scoreboard.", row(news, 1, R.id.news_title, R.id.news_time, R.id.news_content));
		assertEquals("Norfolk State topples Missouri|2 hours ago", row(news, 2, R.id.news_title, R.id.news_time));
		// The first conference has none before it, so back starts disabled and is enabled once
		// next has moved on.
		assertFalse(activity.findViewById(R.id.news_back).isEnabled());

		// Next steps to the following conference; await also waits for the spinner to clear, so
		// the later taps are not dropped as mid-load taps.
		activity.findViewById(R.id.news_next).performClick();
		await(() -> shows(activity, R.id.news_conf_name, "America East"));
		assertTrue(activity.findViewById(R.id.news_back).isEnabled());
		ListView none = list(activity, R.id.list_news);
		// With no headlines the list holds one error row naming the sport and the conference's
		// short name.
		assertEquals(1, none.getAdapter().getCount());
		assertEquals("Headlines Are Not Available for :\nBasketball - Am. East", row(none, 0, R.id.error_footer_text));

		// Tapping the conference name opens a picker backed by Conference.ConfAdapter; the row to
		// tap comes from Conference.ACC.index(2), not a fixed number.
		activity.findViewById(R.id.news_conf_name).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.getListView().getAdapter() instanceof Conference.ConfAdapter);
		shadowOf(picker).clickOnItem(Conference.ACC.index(2));
		await(() -> shows(activity, R.id.news_conf_name, "Atlantic Coast (ACC)"));
		ListView acc = list(activity, R.id.list_news);
		assertEquals(4, acc.getAdapter().getCount());
		assertEquals("Lehigh stuns Duke in overtime|2 hours ago", row(acc, 0, R.id.news_title, R.id.news_time));
		// tab_content still holds one child, so the reloaded page replaced the old one instead of
		// stacking on it.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.tab_content)).getChildCount());
	}

	@Test
	public void moreNewsTappedTwiceAddsTheNextPageOnce() {
		MainActivity activity = launch();
		ListView news = list(activity, R.id.list_news);
		// Position 20 is the More News footer; getView builds its view so performItemClick has one
		// to pass.
		View more = news.getAdapter().getView(20, null, news);
		// Two taps before the looper runs; the count of 28 after settle shows the next page was
		// appended only once.
		news.performItemClick(more, 20, 20);
		news.performItemClick(more, 20, 20);
		// 28 rows are the 20 first-page headlines plus 8 more, with the footer removed.
		await(() -> news.getFooterViewsCount() == 0 && news.getAdapter().getCount() == 28);
		// Idles a while longer so a second load, had one started, would land before the count is
		// checked again.
		settle();
		assertEquals(28, news.getAdapter().getCount());
		assertEquals("Conference tournament recap: Big East|2 days ago", row(news, 19, R.id.news_title, R.id.news_time));
		assertEquals("Conference tournament recap: SEC|3 days ago", row(news, 20, R.id.news_title, R.id.news_time));
		assertEquals("Preseason favorites: how they fared|2 weeks ago", row(news, 27, R.id.news_title, R.id.news_time));
	}

	@Test
	public void headlineShowsTheStorySharesViewsAndGoesBack() {
		MainActivity activity = launch();
		ListView news = list(activity, R.id.list_news);
		// Kept to check later that closing the story puts this same page instance back.
		View page = ((ViewGroup) activity.findViewById(R.id.tab_content)).getChildAt(0);
		news.performItemClick(null, 0, 0);
		await(() -> activity.findViewById(R.id.headline_title) != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.headline_image).getVisibility());
		assertEquals("Wildcats roll past Hilltoppers in opener", text(activity, R.id.headline_title));
		// The story body is split into paragraphs with a blank line between them, followed by the
		// source title and author on their own lines.
		assertEquals("Kentucky pulled away early in the second half.\n\nFull coverage continues on the scoreboard.\n\nExample Wire\nJane Doe",
				text(activity, R.id.headline_content));
		// Share starts a chooser whose inner intent carries the story's web link as text and its
		// title, prefixed with "College News: ", as subject.
		activity.findViewById(R.id.headline_share).performClick();
		Intent shared = shared(activity);
		assertEquals("http://stories.sportsfeed.example/web/1001.html", shared.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("College News: Wildcats roll past Hilltoppers in opener", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		activity.findViewById(R.id.headline_close).performClick();
		await(() -> ((ViewGroup) activity.findViewById(R.id.tab_content)).getChildAt(0) == page);

		// The third headline has no image, so its story page hides the image view.
		news.performItemClick(null, 2, 2);
		await(() -> activity.findViewById(R.id.headline_title) != null);
		assertEquals(View.GONE, activity.findViewById(R.id.headline_image).getVisibility());
		// headline_view opens the story's link in an in-app page with a WebView and a progress
		// bar.
		activity.findViewById(R.id.headline_view).performClick();
		await(() -> activity.findViewById(R.id.pweb_webview) != null);
		WebView web = (WebView) activity.findViewById(R.id.pweb_webview);
		assertEquals("http://stories.sportsfeed.example/web/1003.html", shadowOf(web).getLastLoadedUrl());
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.pweb_progress);
		// The WebChromeClient's progress callback drives the bar: at 40 it shows that value, at
		// 100 it is hidden.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		// Back is consumed (true), pops the web page and restores the News page without finishing
		// the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		await(() -> ((ViewGroup) activity.findViewById(R.id.tab_content)).getChildAt(0) == page);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void headlineWithoutImageOrLinkSharesItsTextAndNamesItsSourceOnce() throws Exception {
		// the second marker is never closed, so the text after it is dropped
		AppHarness.write("stories/2/3.xml", "<stories><story id=\"1301\"><title>Big Ten notes</title><publishTime>-3h</publishTime>"
				+ "<content>First.&lt;removeformobile&gt;web only&lt;/removeformobile&gt;\nSecond.&lt;removeformobile&gt;more</content>"
				+ "<source title=\"Big Ten Wire\" author=\"BIG TEN WIRE\" url=\"\"/></story></stories>");
		// The feed file is written before launch, so the first Big Ten load reads this story.
		MainActivity activity = launch();
		activity.findViewById(R.id.news_conf_name).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Conference.BIG10.index(2));
		await(() -> shows(activity, R.id.news_conf_name, "Big Ten"));
		ListView news = list(activity, R.id.list_news);
		// A publishTime of -3h renders as "3 hours ago".
		assertEquals("Big Ten notes|3 hours ago", row(news, 0, R.id.news_title, R.id.news_time));
		news.performItemClick(null, 0, 0);
		await(() -> activity.findViewById(R.id.headline_title) != null);
		assertEquals(View.GONE, activity.findViewById(R.id.headline_image).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.headline_view).getVisibility());
		// The web-only text between the markers is removed, and the source's author, equal to its
		// title but for case, is not added as a second line.
		assertEquals("First.\n\nSecond.\n\nBig Ten Wire", text(activity, R.id.headline_content));
		activity.findViewById(R.id.headline_share).performClick();
		// With no link to share, the share text is the story text itself.
		assertEquals("First.\n\nSecond.\n\nBig Ten Wire", shared(activity).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Starts the app and waits past the splash for the News page. */
	static MainActivity launch() {
		// setup() takes the activity through create, start and resume; the splash and first load
		// then run on the main looper.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> activity.findViewById(R.id.splash_image).getVisibility() == View.GONE
				&& activity.findViewById(R.id.list_news) != null && shows(activity, R.id.news_conf_name, "Top 25"));
		return activity;
	}

	static void await(BooleanSupplier condition) {
		// Idles for up to 15000 ms, checking every 100 ms; a timeout fails the test instead of
		// returning.
		assertTrue(AppHarness.idleUntil(condition, 15000, 100));
	}

	/** Lets stray work (a second tap's load) finish. */
	static void settle() {
		// The condition never holds, so this always idles the full 600 ms and the result is
		// ignored.
		AppHarness.idleUntil(() -> false, 600, 100);
	}

	/** Whether the page on screen has that name and its load is over (no spinner, so taps count again). */
	static boolean shows(Activity activity, int nameId, String name) {
		View view = activity.findViewById(nameId);
		// A missing view yields false instead of throwing, so await can poll before the page
		// exists.
		return view != null && name.equals(((TextView) view).getText().toString())
				&& activity.findViewById(R.id.main_progress).getVisibility() != View.VISIBLE;
	}

	/** Runs the main looper's due tasks one at a time until a load's spinner shows, leaving the load unfinished. */
	static void runUntilLoading(Activity activity) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A wall-clock deadline of 10 s, asserted on every pass, so a spinner that never shows
		// fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (activity.findViewById(R.id.main_progress).getVisibility() != View.VISIBLE) {
			assertTrue(System.currentTimeMillis() < end);
			// When nothing is due it sleeps briefly so background work can post; runOneTask runs a
			// single task, leaving the rest of the load queued.
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
	}

	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of a list row's views, "|" between them, "-" for one hidden in the row. */
	static String row(ListView list, int position, int... ids) {
		// getView with no convertView builds a fresh row, so the texts come from the adapter's
		// data, not a recycled view.
		View row = list.getAdapter().getView(position, null, list);
		StringJoiner texts = new StringJoiner("|");
		for (int id : ids) {
			View view = row.findViewById(id);
			boolean shown = true;
			// Walks from the view up to the row root, so a hidden parent also yields "-" even when
			// the view itself is VISIBLE.
			for (View up = view; up != row; up = (View) up.getParent()) {
				shown &= up.getVisibility() == View.VISIBLE;
			}
			texts.add(shown ? ((TextView) view).getText() : "-");
		}
		return texts.toString();
	}

	/** The intent handed to the share chooser that the app started last. */
	static Intent shared(Activity activity) {
		// getNextStartedActivity removes the intent from the queue, so a second call returns the
		// next started one.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static long logs(String tag, String message) {
		// Counts exact message matches under a tag; tests compare counts before and after a tap to
		// see whether a page view was logged.
		return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
	}
}
