/*
 * Serves a new copy of the test data through a Python feed server and drives the main looper.
 * testData stops any running server, rebuilds target/testdata from stubs/data and starts the
 * server over it. write then edits that copy, which the server reads on each request. The Fresh
 * rule runs testData and resetSingletons before each test and, when settle is set, idles the
 * looper afterwards. idleUntil is the wait that every test uses, and screenText and screenshot lay
 * out the window before they read or draw it.
 */
package com.college.ScoreBoard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.JalriZo.ImageCache;
import com.college.CollegeCaches.CollegeGameCache;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.CollegeCaches.TimeRangeCache;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in server of stubs/ and drives the app's main looper for the start and the tests.
 */
public final class AppHarness {
	/**
	 * The server process is kept in the JVM's system properties: each Robolectric sandbox loads its
	 * own copy of this class, and all of them share the one port.
	 */
	private static final String SERVER = "feedserver.process";

	private AppHarness() {
	}

	/** A fresh copy of stubs/data in target/testdata, served by a started server; tests change it with write. */
	public static synchronized File testData() throws Exception {
		// The server is stopped first so it never serves the copy while it is being deleted and
		// rebuilt.
		stopServer();
		Path copy = Paths.get("target/testdata");
		if (Files.exists(copy)) {
			try (Stream<Path> old = Files.walk(copy)) {
				// Reverse order deletes children before their directories, because a directory
				// must be empty before it can be deleted.
				old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
			// Files.walk lists a directory before its contents, so each directory exists before
			// its files are copied into it. The root relativizes to an empty path, which creates
			// target/testdata itself.
			for (Path path : (Iterable<Path>) files::iterator) {
				Files.copy(path, copy.resolve(Paths.get("stubs/data").relativize(path).toString()));
			}
		}
		startServer(copy.toFile());
		return copy.toFile();
	}

	/** Writes a data file of the test data folder (a path under it, e.g. "games.xml"). */
	public static void write(String file, String content) throws Exception {
		Path path = Paths.get("target/testdata", file);
		Files.createDirectories(path.getParent());
		Files.write(path, content.getBytes(StandardCharsets.UTF_8));
	}

	/** Drops the app's singletons (the caches), so each test starts as a fresh launch would. */
	public static void resetSingletons() throws Exception {
		// Each cache must keep its instance in a static field named mInstance, and ImageCache in
		// INSTANCE; a renamed field throws NoSuchFieldException and fails the setup of every test.
		for (Class<?> type : new Class<?>[] {CollegeHeadlineCache.class, CollegeScheduleCache.class, CollegeGameCache.class,
				TimeRangeCache.class}) {
			Field instance = type.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Field instance = ImageCache.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * A rule: each test gets a fresh served copy of the data and no singletons, in the given device
	 * time zone (null keeps the zone). After it the zone comes back and, with settle, the threads a
	 * launch left behind post to the main looper before the next test rather than in it.
	 */
	public static class Fresh extends ExternalResource {
		private final String zoneId;
		private final boolean settle;
		private TimeZone saved;

		public Fresh(String zoneId, boolean settle) {
			this.zoneId = zoneId;
			this.settle = settle;
		}

		@Override
		protected void before() throws Exception {
			// The zone is saved before any change, so after() can restore it even when zoneId is
			// null.
			saved = TimeZone.getDefault();
			if (zoneId != null) {
				TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
			}
			testData();
			resetSingletons();
		}

		@Override
		protected void after() {
			if (settle) {
				// The condition never holds, so this always runs the full 2500 ms of real time and
				// moves the looper 100 ms per pass.
				idleUntil(() -> false, 2500, 100);
			}
			TimeZone.setDefault(saved);
		}
	}

	/** Starts stubs/feedserver.py on port 80 over dataDir, once; the server reads its data per request. */
	public static synchronized void startServer(File dataDir) throws Exception {
		Process server = (Process) System.getProperties().get(SERVER);
		// A live process started by another sandbox's copy of this class is reused, since only one
		// process can hold port 80.
		if (server != null && server.isAlive()) {
			return;
		}
		File log = new File("target/feedserver.log");
		log.getParentFile().mkdirs();
		// The old log is deleted so that its "ready" line cannot end the wait below, and so
		// readers of the log see only this server's lines.
		Files.deleteIfExists(log.toPath());
		// The address that the hosts file (-Djdk.net.hosts.file) gives the servers' names.
		String address = InetAddress.getByName("sportsfeed.example").getHostAddress();
		// The server is given the data folder, the port and the address to bind.
		server = new ProcessBuilder("python3", "stubs/feedserver.py", dataDir.getPath(), "80", address)
				.redirectErrorStream(true).redirectOutput(log).start();
		System.getProperties().put(SERVER, server);
		// A hook is added on every start; stopServer does nothing for a missing process, so
		// repeated hooks do no harm.
		Runtime.getRuntime().addShutdownHook(new Thread(AppHarness::stopServer));
		// Polls every 50 ms for up to 10000 ms. If the process exits or the deadline passes, it
		// throws with the log text, which holds the server's error output because stderr goes into
		// the log.
		long end = System.currentTimeMillis() + 10000;
		while (!(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("ready"))) {
			if (!server.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("feedserver did not start: " + new String(Files.readAllBytes(log.toPath())));
			}
			Thread.sleep(50);
		}
	}

	public static synchronized void stopServer() {
		// Removing the property makes the next startServer launch a new process, and waitFor lets
		// the old one give up the port first.
		Process server = (Process) System.getProperties().remove(SERVER);
		if (server != null) {
			server.destroy();
			try {
				server.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Idles the main looper, moving its clock on by step, until the condition holds or timeoutMillis of real time pass. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis, long stepMillis) {
		// The deadline is in real time, but each pass moves the looper clock by stepMillis, so a
		// 61000 ms step can fire a long timer in one pass. The condition is checked only after the
		// first idle.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The short real sleep gives background threads time to finish and post before the
				// next pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	public static View layOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Measures at the exact display size so views get real bounds without an attached window.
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
		// isShown is false for a hidden view and for everything under it, so the whole subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines are flattened so each TextView gives exactly one line.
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
