/*
 * Builds the settings screen. It picks a layout by screen size, points the preference manager at
 * the app's named preference file, loads the XML preferences, and then appends a conference picker
 * for the sport chosen by the isFootball resource flag, followed by a sport picker. It then adds
 * link rows only when their conditions hold. Every link row goes through addPref, which uses the
 * mDividerAdded flag to insert a single "Extras" category before the first such row.
 * setClickListener wires a row to a Flurry event and an ACTION_VIEW intent, and onStart and onStop
 * open and close the Flurry session around the screen's lifetime.
 */
package com.college.ScoreBoard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Window;

import com.TelvoZo.SmartAdManager;
import com.SmartTools.IconPreference;
import com.JalriZo.LogUtils;
import com.JalriZo.PrefUtils;
import com.JalriZo.ScreenUtils;
import com.JalriZo.StorefrontUtils;
import com.college.ScoreBoardUtils.Conference.ConferenceListPreference;
import com.college.ScoreBoardUtils.Sports;
import com.flurry.android.FlurryAgent;

/*
 * Settings Activity
 * Shows the conference list and extra links.
 */
public class PreferencesActivity extends PreferenceActivity {
	private static final String TAG = "PreferencesActivity";

	/**
	 * Starts false for each new activity instance. addPref sets it, so the Extras header is added
	 * at most once per onCreate, and not at all if no link row qualifies.
	 */
	private boolean mDividerAdded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		/* Set the view */
		int screenSize = ScreenUtils.getScreenSize(this);
		// Only a ScreenUtils result of 7 selects the alternate layout; every other value uses the
		// default one.
		if(screenSize == 7) {
			setContentView(R.layout.custom_pref_7);
		} else {
			setContentView(R.layout.custom_pref);
		}
		
		// Use the RGBA_8888 pixel format
		try {
			// A failure here is only logged, so the screen still builds with the window's default
			// format.
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Exception e) {
			LogUtils.warning(TAG, "Error setting RGBA_8888", e);
		}

		// Set the preferences name to the app product name
		getPreferenceManager().setSharedPreferencesName(PrefUtils.getPreferencesName(this));

		/* Make selector transparent so it blends in at bottom of screen on long lists */
		getListView().setCacheColorHint(Color.TRANSPARENT);

		/* Load from XML */
		addPreferencesFromResource(R.xml.preferences);
		// Preferences added below are appended after the XML ones, in the order of the calls.
		final PreferenceScreen ps = getPreferenceScreen();

		/* Programatically load conference picker */
		boolean isFootball = getResources().getBoolean(R.bool.isFootball);
		// Only one conference picker is added, for the sport this build's boolean resource
		// selects; the sport picker is always added after it.
		if(isFootball)
			ps.addPreference(new ConferenceListPreference(this, Sports.FOOTBALL.id()));
		else
			ps.addPreference(new ConferenceListPreference(this, Sports.BASKETBALL.id()));
		ps.addPreference(new Sports.SportsListPreference(this));

		/* Add extra preferences */
		SmartAdManager adManager = new SmartAdManager(this);
		// The upgrade row is added only when ads are supported and one of the two storefront
		// checks matches, each with its own link resource and event name. Otherwise the row is
		// built but never added.
		IconPreference moreCfs = new IconPreference(this, R.string.more_cfs_title,
				R.string.more_cfs_summary,
				R.drawable.logo_cfs_plus);
		if (adManager.isAdSupported()) {
			if (StorefrontUtils.isAndroidStorefront(this)) {
				setClickListener(moreCfs, getResources().getString(R.string.upgrade_link_and), "Link to CSF Plus AND Clicked");
				addPref(ps, moreCfs);
			} else if (StorefrontUtils.isAmazonStorefront(this)) {
				setClickListener(moreCfs, getResources().getString(R.string.upgrade_link_amz), "Link to CSF Plus AMZ Clicked");
				addPref(ps, moreCfs);
			}
		}

		// Share this app with other users
		final String share_subject = StorefrontUtils.getShareText(this);
		final String share_body = StorefrontUtils.getAppWebUrl(this);
		IconPreference sharePref = new IconPreference(this, "Share Me!",
				"Tap here to share this with friends!",
				R.drawable.share_icon);
		// A null web URL leaves the share row off the screen. The subject text is not checked.
		if(share_body != null) {
			sharePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					/* Log click */
					FlurryAgent.onEvent("College Schedule Shared");
					// Sends a plain-text share through a system chooser, with the app URL as the
					// body and the storefront share text as the subject.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_TEXT, share_body);
					i.putExtra(Intent.EXTRA_SUBJECT, share_subject);
					i.setType("text/plain");
					startActivity(Intent.createChooser(i, "Share"));
					return false;
				}
			});

			addPref(ps, sharePref);			
		}

		// More college apps
		final String moreCollegeUri = StorefrontUtils.getMarketSearchUrl(this, "\"-NFL\"");
		// Each market-search row is added only when getMarketSearchUrl returns non-null for its
		// quoted query term.
		IconPreference moreCollegePref = new IconPreference(this, R.string.more_college_title,
				R.string.more_college_summary,
				R.drawable.logo_college);
		if (moreCollegeUri != null) {
			setClickListener(moreCollegePref, moreCollegeUri, "More College Apps Clicked");
			addPref(ps, moreCollegePref);
		}
		
		// More nfl apps
		final String moreNflUri = StorefrontUtils.getMarketSearchUrl(this, "\"NFL\"");
		IconPreference moreNflPref = new IconPreference(this, R.string.more_nfl_title,
				R.string.more_nfl_summary,
				R.drawable.logo_nfl);
		if (moreNflUri != null) {
			setClickListener(moreNflPref, moreNflUri, "More Nfl Apps Clicked");
			addPref(ps, moreNflPref);
		}
		
		// More Apps Link for Amazon
		if (StorefrontUtils.isAmazonStorefront(this)) {
			final String moreUri = StorefrontUtils.getSmartphonesAppUrl(this);
			IconPreference moreAppPref = new IconPreference(this, 
					"More Cool Apps",
					"Tap for more Smartphones products",
					R.drawable.more_icon);
			if(moreUri != null)
			{
				setClickListener(moreAppPref, moreUri, "More Apps Clicked");
				addPref(ps, moreAppPref);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session is opened here and closed in onStop, so the events logged by row clicks fall
		// inside an open session.
		FlurryAgent.onStartSession(this, getString(R.string.flurryID));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/* Add preference between divider */
	private void addPref(PreferenceScreen ps, Preference p) {
		/* Add a divider */
		if(!mDividerAdded) {
			// The category is added to the same screen as the rows, not filled with them, so it
			// acts as a header above every row that addPref adds later.
			PreferenceCategory extraCatagory = new PreferenceCategory(this);
			extraCatagory.setTitle("Extras");
			ps.addPreference(extraCatagory);
			mDividerAdded = true;
		}
		ps.addPreference(p);
	}
	
	/* Launch URL on click */
	private void setClickListener(Preference p, final String url, final String flurry) {
		// The URL and the event name are captured for each row separately, so every row logs its
		// own event and opens its own target.
		p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				/* Log click */
				FlurryAgent.onEvent(flurry);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
	}
}
