/*
 * Checks PreferencesActivity and how MainActivity follows it: opening settings from the options
 * button and the menu key, a default conference that the News page uses on the next launch, the
 * sport picker that rebuilds the running Scores page with the other sport's adapter, and the
 * storefront links among the extras. Saved values are read back through PrefUtils with the
 * application context. Unlike the page tests, the rule here passes no time zone.
 */
package com.college.ScoreBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoTor.BasketballScoresAdapter;
import com.BravoTor.FootballScoresAdapter;
import com.JalriZo.PrefUtils;
import com.college.ScoreBoardUtils.Conference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings (default conference, sport, the storefront's extras) and MainActivity following them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final AppHarness.Fresh fresh = new AppHarness.Fresh(null, false);

	/**
	 * The application context, through which PrefUtils reads the values the settings screen saved.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Waits until the page with this list and title is loaded and the spinner gone. */
	static boolean shown(MainActivity main, int list, int title, String text) {
		// Unlike NewsTest.shows it also needs an adapter and returns the result for the caller to
		// assert; it polls every 500 ms for up to 20 s.
		return AppHarness.idleUntil(() -> main.findViewById(list) != null && ((ListView) main.findViewById(list)).getAdapter() != null
				&& text.equals(((TextView) main.findViewById(title)).getText().toString())
				&& main.findViewById(R.id.main_progress).getVisibility() == View.GONE, 20000, 500);
	}

	private static MainActivity launch(String news) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(main, R.id.list_news, R.id.news_conf_name, news));
		return main;
	}

	private static Object adapter(ListView list) {
		// Pages add header or footer rows, so the ListView's adapter is a HeaderViewListAdapter;
		// unwrapping reaches the sport's own scores adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static PreferencesActivity settings() {
		return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
	}

	/** Opens a list preference's dialog and taps a row of its adapter. */
	private static void pick(PreferencesActivity settings, int preference, int row) {
		// Clicking through the screen opens the list preference's dialog, which becomes the latest
		// AlertDialog.
		settings.getPreferenceScreen().getPreference(preference).performClick(settings.getPreferenceScreen());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
	}

	private static Intent click(PreferencesActivity settings, int preference) {
		settings.getPreferenceScreen().getPreference(preference).performClick(settings.getPreferenceScreen());
		// Returns and removes from the queue the intent the preference started.
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void optionsOpenSettingsWhoseDefaultConferenceTheAppFollows() {
		MainActivity main = launch("Top 25");
		main.findViewById(R.id.options).performClick();
		// Both the options button and the menu key start PreferencesActivity; each intent is taken
		// off the queue in turn.
		assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		PreferencesActivity settings = settings();
		Preference conference = settings.getPreferenceScreen().getPreference(0);
		assertEquals("Default Conference", conference.getTitle());
		// The stored value is the conference id as a string: picking ACC saves "6".
		pick(settings, 0, Conference.ACC.index(2));
		assertEquals("6", PrefUtils.getString(context, "default_bb_conf", null));
		assertEquals("Changes the tab defaults and the order of games shown in the live ticker\nCurrent:  Atlantic Coast (ACC)",
				conference.getSummary());

		// A new MainActivity now opens News on ACC instead of Top 25.
		launch("Atlantic Coast (ACC)");
	}

	@Test
	public void sportPickerSwitchesTheRunningAppAndItsScores() {
		MainActivity main = launch("Top 25");
		main.findViewById(R.id.scores).performClick();
		assertTrue(shown(main, R.id.list_scores, R.id.scores_conf_name, "Top 25"));
		main.findViewById(R.id.scores_conf_name).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Conference.ACC.index(2));
		assertTrue(shown(main, R.id.list_scores, R.id.scores_conf_name, "Atlantic Coast (ACC)"));
		ListView basketball = (ListView) main.findViewById(R.id.list_scores);

		// Basketball again changes nothing; Football reloads the Scores page with the football default conference.
		PreferencesActivity settings = settings();
		assertEquals("Select a Sport", settings.getPreferenceScreen().getPreference(1).getTitle());
		// In the sport dialog row 1 is Basketball and row 0 Football; picking Football stores 1 in
		// def_sport_id.
		pick(settings, 1, 1);
		// The condition is never true, so this idles the full second, giving any reload time to
		// happen before the same-instance check.
		AppHarness.idleUntil(() -> false, 1000, 500);
		assertSame(basketball, main.findViewById(R.id.list_scores));
		pick(settings, 1, 0);
		assertEquals(1, PrefUtils.getInt(context, "def_sport_id", 0));
		assertEquals("Select the sport you\u2019d like to follow\nCurrently: Football", settings.getPreferenceScreen().getPreference(1).getSummary());
		// Football opens on Top 25 although basketball had been left on ACC.
		assertTrue(shown(main, R.id.list_scores, R.id.scores_conf_name, "Top 25"));
		ListView football = (ListView) main.findViewById(R.id.list_scores);
		assertTrue(adapter(football) instanceof FootballScoresAdapter);
		View row = football.getAdapter().getView(0, null, football);
		StringBuilder quarters = new StringBuilder();
		// Football rows have four quarter columns per team; the first row's are read team 1 then
		// team 2.
		for (int id : new int[] {R.id.team1Q1, R.id.team1Q2, R.id.team1Q3, R.id.team1Q4, R.id.team2Q1, R.id.team2Q2, R.id.team2Q3, R.id.team2Q4}) {
			quarters.append(((TextView) row.findViewById(id)).getText()).append(' ');
		}
		assertEquals("0 10 7 10 7 14 3 3 ", quarters.toString());

		pick(settings, 1, 1);
		// Switching back waits for a new ListView carrying the basketball adapter, not the
		// football one.
		assertTrue(AppHarness.idleUntil(() -> adapter((ListView) main.findViewById(R.id.list_scores)) instanceof BasketballScoresAdapter
				&& main.findViewById(R.id.list_scores) != football, 20000, 500));
	}

	@Test
	public void extrasOfTheAndroidStorefrontOpenTheirLinks() {
		PreferencesActivity settings = settings();
		PreferenceScreen screen = settings.getPreferenceScreen();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			titles.add(screen.getPreference(i).getTitle().toString());
		}
		assertEquals(Arrays.asList("Default Conference", "Select a Sport", "Extras", "Upgrade to Plus", "Share Me!", "More College Apps",
				"More Pro Football Apps"), titles);

		Intent upgrade = click(settings, 3);
		assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
		assertEquals(settings.getString(R.string.upgrade_link_and), upgrade.getDataString());
		Intent chooser = click(settings, 4);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://market.android.com/search?q=pname:smartPhones.collegeScoreboard.basketball", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Check out College Basketball Scoreboard on the Android Market", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Both app-search links share this query shape and differ only in what replaces SEARCH.
		String search = "market://search?q=\"Acme Mobile Works%2C Ltd.\" %26 \"\"SEARCH\"\"-\"discontinued\"";
		assertEquals(search.replace("SEARCH", "-NFL"), click(settings, 5).getDataString());
		Intent nfl = click(settings, 6);
		assertEquals(Intent.ACTION_VIEW, nfl.getAction());
		assertEquals(search.replace("SEARCH", "NFL"), nfl.getDataString());
	}

	@Test
	public void aDefaultConferenceUnknownToTheSportKeepsTheOneOnScreen() {
		// 71 is the Big 12's football id; in basketball it names no conference.
		PrefUtils.saveString(context, "default_bb_conf", "71");
		// launch asserts Top 25, so the test fails if the unknown id changed the News page's
		// conference.
		launch("Top 25");
	}
}
