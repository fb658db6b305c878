/*
 * Tests ImageCache against the feed server. A first fill shows a placeholder and then the
 * downloaded bitmap, and a repeat fill reuses that drawable without a new request. A failed or
 * missing download leaves the default image, and the cache keeps five entries and drops the least
 * recently used. Request counts are read from the server's log file.
 */
package com.JalriZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.college.ScoreBoard.AppHarness;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** ImageCache: downloads into ImageViews, serves repeats from memory, keeps 5 images in its LRU. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, false);

	private static final String IMAGE = "http://stories.sportsfeed.example/images/story1.png";

	/** The requests the stand-in server logged for this path and query. */
	private static long requests(String path) throws Exception {
		// Gives the server time to write its log line before the file is read.
		Thread.sleep(200);
		// The space after the path makes the match exact for path and query, so requests for other
		// queries are not counted.
		return Files.readAllLines(Paths.get("target/feedserver.log")).stream().filter(line -> line.startsWith("GET " + path + " "))
				.count();
	}

	private static ImageView view() {
		return new ImageView(RuntimeEnvironment.getApplication());
	}

	@Test
	public void fillDownloadsOnceThenServesTheCachedImage() throws Exception {
		ImageView first = view();
		ImageCache.getInstance().fillImageView(first, IMAGE);
		assertTrue(first.getDrawable() instanceof ImageCache.PlaceHolderDrawable);
		assertTrue(AppHarness.idleUntil(() -> first.getDrawable() instanceof BitmapDrawable, 10000, 50));
		// The served image is 200 px wide, which shows the real bitmap arrived.
		assertEquals(200, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		assertEquals(1, requests("/images/story1.png"));

		ImageView second = view();
		ImageCache.getInstance().fillImageView(second, IMAGE);
		// The second fill gets the same instance from memory, and the request count stays at one.
		assertSame(first.getDrawable(), second.getDrawable());
		assertEquals(1, requests("/images/story1.png"));
	}

	@Test
	public void failedDownloadsLeaveTheDefaultImage() throws Exception {
		Drawable fallback = new ColorDrawable(0xff00ff00);
		// With the server down the download fails, and the fallback replaces the placeholder.
		AppHarness.stopServer();
		ImageView down = view();
		ImageCache.getInstance().fillImageView(down, IMAGE, fallback);
		assertTrue(AppHarness.idleUntil(() -> down.getDrawable() == fallback, 10000, 50));

		AppHarness.testData();
		ImageView missing = view();
		ImageCache.getInstance().fillImageView(missing, "http://stories.sportsfeed.example/images/none.png", fallback);
		// Only waits for the placeholder to go away; the result is checked below, so a timeout
		// shows up as a failed assertion.
		AppHarness.idleUntil(() -> !(missing.getDrawable() instanceof ImageCache.PlaceHolderDrawable), 10000, 50);
		// One request means the 404 was not retried.
		assertEquals(1, requests("/images/none.png"));
		assertSame("a 404 replaced the default image", fallback, missing.getDrawable());
	}

	@Test
	public void holdsTheFiveMostRecentlyUsedImages() throws Exception {
		ImageCache cache = ImageCache.getInstance();
		for (int i = 1; i <= 5; i++) {
			cache.preloadToCache(IMAGE + "?n=" + i, false);
		}
		// Reading entry 1 makes it the most recently used, so adding entry 6 evicts entry 2, the
		// oldest one not touched.
		cache.getDrawableNow(IMAGE + "?n=1");
		cache.preloadToCache(IMAGE + "?n=6", false);
		assertEquals(1, requests("/images/story1.png?n=1"));
		cache.preloadToCache(IMAGE + "?n=1", false);
		cache.preloadToCache(IMAGE + "?n=3", false);
		// Entries 1 and 3 are still cached, so only entry 2 is fetched again, which gives it two
		// requests.
		cache.preloadToCache(IMAGE + "?n=2", false);
		assertEquals(1, requests("/images/story1.png?n=1"));
		assertEquals(1, requests("/images/story1.png?n=3"));
		assertEquals(2, requests("/images/story1.png?n=2"));
	}
}
