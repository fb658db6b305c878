package com.college.ScoreBoard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in server of stubs/ and drives the app's main looper for the start and the tests.
 */
public final class AppHarness {
	private static Process server;

	private AppHarness() {
	}

	/** Starts stubs/feedserver.py on port 80 over dataDir, once; the server reads its data per request. */
	public static synchronized void startServer(File dataDir) throws Exception {
		if (server != null && server.isAlive()) {
			return;
		}
		File log = new File("target/feedserver.log");
		log.getParentFile().mkdirs();
		Files.deleteIfExists(log.toPath());
		server = new ProcessBuilder("python3", "stubs/feedserver.py", dataDir.getPath(), "80")
				.redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(AppHarness::stopServer));
		long end = System.currentTimeMillis() + 10000;
		while (!(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("ready"))) {
			if (!server.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("feedserver did not start: " + new String(Files.readAllBytes(log.toPath())));
			}
			Thread.sleep(50);
		}
	}

	public static synchronized void stopServer() {
		if (server != null) {
			server.destroy();
			try {
				server.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			server = null;
		}
	}

	/** Idles the main looper, moving its clock on by step, until the condition holds or timeoutMillis of real time pass. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis, long stepMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	public static View layOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		return root;
	}

	/** The text of every shown TextView, top to bottom, one per line. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(layOut(activity), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	/** Draws the window into target/screenshots/name.png (needs @GraphicsMode(NATIVE)) and returns the file. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = layOut(activity);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsoluteFile();
	}
}
