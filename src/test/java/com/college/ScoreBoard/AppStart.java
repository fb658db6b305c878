/*
 * Launches the main activity over stubs/data itself rather than the per-test copy, and resets no
 * singletons. It then waits up to 30 s, moving the looper a second per pass, for news rows, ticker
 * text and a hidden splash. The screen text, the ticker and the screenshot are printed before the
 * assertion, so the output exists even when the page never loads.
 */
package com.college.ScoreBoard;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (not a test: surefire's patterns skip it): opens the app on the sample data of
 * stubs/data as a user would, prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@BeforeClass
	public static void servers() throws Exception {
		AppHarness.startServer(new File("stubs/data"));
	}

	@AfterClass
	public static void stop() {
		AppHarness.stopServer();
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Read right after setup, before any looper time passes.
		System.out.println("Splash shown: " + activity.findViewById(R.id.splash_image).isShown());
		boolean ready = AppHarness.idleUntil(() -> {
			ListView list = (ListView) activity.findViewById(R.id.list_news);
			TextView ticker = (TextView) activity.findViewById(R.id.scrollText);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
					&& ticker.getText().length() > 0 && !activity.findViewById(R.id.splash_image).isShown();
		}, 30000, 1000);
		System.out.println("==== " + activity.getString(R.string.app_name) + " ====");
		System.out.print(AppHarness.screenText(activity));
		System.out.println("==== ticker: " + ((TextView) activity.findViewById(R.id.scrollText)).getText());
		System.out.println("Screenshot: " + AppHarness.screenshot(activity, "start"));
		assertTrue("the News page did not load", ready);
	}
}
