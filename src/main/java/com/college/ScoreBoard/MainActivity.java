/*
 * Runs the single screen of a college scoreboard app. It swaps news, scores and schedule views
 * into one content area for football (sport 1) or basketball (sport 2), and drives a scrolling
 * ticker of live games or headlines. Each populate method records the page in AppState, marks its
 * tab through the main-thread Handler, and builds the view on a worker thread from the shared
 * caches, downloading first when the cache needs it, before handing the view back to the Handler.
 * A one-minute UpdateRunnable loop refreshes the selected tab, the game time ranges and the
 * ticker, and lifecycle callbacks start and cancel that loop. AppState is kept as a delimited
 * string across configuration changes and decides the first page shown.
 */
package com.college.ScoreBoard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoTor.BasketballScoresAdapter;
import com.BravoTor.CollegeScheduleAdapter;
import com.BravoTor.FootballScoresAdapter;
import com.BravoTor.HeadlinesAdapter;
import com.TelvoZo.SmartAdManager;
import com.LordeRia.LordeRiaChecker;
import com.SmartTools.RatingPrompter;
import com.SmartTools.ServerMessageManager;
import com.SmartTools.SplashPageLoader;
import com.JalriZo.AnimUtils;
import com.JalriZo.ImageCache;
import com.JalriZo.LogUtils;
import com.JalriZo.PrefUtils;
import com.JalriZo.ScreenUtils;
import com.college.CollegeCaches.CollegeGameCache;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.CollegeCaches.TimeRangeCache;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;
import com.college.Parsing.CollegeHeadlineParser;
import com.college.ScoreBoardUtils.CollegeDataManager;
import com.college.ScoreBoardUtils.Conference;
import com.college.ScoreBoardUtils.NewScrollTextView;
import com.college.ScoreBoardUtils.Sports;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * @class MainActivity
 * 
 * 			Main activity for scoreboard.
 */
public class MainActivity extends Activity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String CLASS_TAG = "MainActivity";
	/**
	 * When false, onCreate hides the football and basketball header buttons, so the sport can then
	 * change only through the stored def_sport_id preference.
	 */
	private static final boolean SHOW_COMBO = false;
	/**
	 * Chooses in determineInitialPage between starting SplashLoader and loading the default news
	 * page at once with the splash image hidden.
	 */
	private static final boolean SHOW_SPLASH = true;
	/**
	 * Passed to SplashLoader as its sleep time in milliseconds, so 2000 is two seconds.
	 */
	private static final long SPLASH_SCREEN_DURATION = 2000;
	private SmartAdManager mAdManager;
	/**
	 * True while a headline, a web page or the preferences screen is up. While it is set,
	 * onKeyDown turns the back key into a return to the saved list view instead of the default
	 * back handling.
	 */
	private boolean isHeadlineShowing = false;
	/**
	 * Set and cleared only by the progress runnables on the main thread. While true, sport
	 * switching and the back, next and conference arrows do nothing, so no second page load starts
	 * during a download.
	 */
	private boolean mIsWorking = false;
	private RelativeLayout mMainContent;
	private NewScrollTextView mScrollText;
	private Button mScheduleTabButton;
	private Button mNewsTabButton;
	private Button mScoresTabButton;
	private Button mOptionsTabButton;
	private ImageView mSplashImage;
	/**
	 * The four caches are singletons fetched in onCreate and set to null in onDestroy. Worker
	 * threads read them directly; updateAll is the only place that checks one for null first.
	 */
	private TimeRangeCache mTimeRangeCache;
	private CollegeHeadlineCache mHeadlineCache;
	private CollegeGameCache mGameCache;
	private CollegeScheduleCache mCollegeScheduleCache;
	private CollegeScheduleAdapter mCollegeScheduleAdapter;
	private HeadlinesAdapter mNewsListAdapter;
	private FootballScoresAdapter mFootballScoresAdapter;
	private BasketballScoresAdapter mBasketballScoresAdapter;
	private ProgressBar mMainProgress;
	/**
	 * The last news or schedule list that was built. showPreviousNewsView puts it back when a
	 * headline or web view is closed.
	 */
	private View mReturnNewsView;
	/**
	 * Set only by setMoreNewsFooter. loadMoreNews reads its children and removes it once the extra
	 * headlines have arrived.
	 */
	private View mNewsFooterView;
	private ListView mNewsListView;
	private LayoutInflater mInflater;
	private LicenseChecker mLicenseChecker;
	/**
	 * Created during field initialisation on the main thread, so every post and postDelayed below
	 * runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Value returned by ScreenUtils. A size of 7 selects the "_7" layouts for the main screen,
	 * list rows and headline view, and any other value selects the standard ones.
	 */
	private int mScreenSize = 1;
	private MainActivity mMainContext = this;
	/**
	 * Each runnable is a single instance, so removeCallbacks can find and cancel the exact object
	 * that was posted.
	 */
	private final Runnable mUpdateAllRunnable = new UpdateRunnable();
	private final Runnable mStartProgressRunnable = new StartProgressRunnable();
	private final Runnable mStopProgressRunnable = new StopProgressRunnable();
	/**
	 * Default conference ids for each sport. They come first from string resources, then from
	 * stored preferences, and feed the ticker, the splash download and getDefaultConference.
	 */
	private String mDefaultConfId_FB = "9999";
	private String mDefaultConfId_BB = "9999";
	/**
	 * Team id passed to the game-time-range and live-game updates.
	 */
	private String mPrimaryTeamId = "1";
	/**
	 * Holds the current sport, week, page and conference. The populate methods write it before
	 * their threads start, so those threads and every later refresh read the page that was last
	 * requested.
	 */
	private AppState mCurrentAppState = new AppState();
	private Button mFootballButton;
	private Button mBasketballButton;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// The platform accepts window features only before content is set, so this call must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// initialize screen size
		mScreenSize = ScreenUtils.getScreenSize(mMainContext);

		// A screen size of 7 picks the main_screen_7 layout, and every other value picks
		// main_screen.
		switch (mScreenSize) {
			case 7:
				setContentView(R.layout.main_screen_7);
				break;
			default:
				setContentView(R.layout.main_screen);
				break;
		}

		// Increase color intensity of splash screen (older devices only)
		try {
			// Requests a 32-bit window surface so the splash image keeps its full colour. Any
			// failure is only logged.
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error setting RGBA_8888", e);
		}

		// Initialize variables
		mIsWorking = false;
		mInflater = (LayoutInflater) mMainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTimeRangeCache = TimeRangeCache.getInstance();
		mGameCache = CollegeGameCache.getInstance();
		mHeadlineCache = CollegeHeadlineCache.getInstance();
		mCollegeScheduleCache = CollegeScheduleCache.getInstance();
		mScrollText = (NewScrollTextView) findViewById(R.id.scrollText);
		mScheduleTabButton = (Button) findViewById(R.id.schedule);
		mScoresTabButton = (Button) findViewById(R.id.scores);
		mNewsTabButton = (Button) findViewById(R.id.news);
		mOptionsTabButton = (Button) findViewById(R.id.options);
		mMainContent = (RelativeLayout) findViewById(R.id.tab_content);
		mSplashImage = (ImageView) findViewById(R.id.splash_image);
		mMainProgress = (ProgressBar) findViewById(R.id.main_progress);
		mFootballButton = (Button) findViewById(R.id.header_fb);
		mBasketballButton = (Button) findViewById(R.id.header_bb);
		mScheduleTabButton.setOnClickListener(this);
		mScoresTabButton.setOnClickListener(this);
		mNewsTabButton.setOnClickListener(this);
		mOptionsTabButton.setOnClickListener(this);
		mFootballButton.setOnClickListener(this);
		mBasketballButton.setOnClickListener(this);
		
		// set values from resource string
		mPrimaryTeamId = getResources().getString(R.string.currentTeam);
		mDefaultConfId_FB = getResources().getString(R.string.confId_football);
		mDefaultConfId_BB = getResources().getString(R.string.confId_basketball);
		boolean isFootball = getResources().getBoolean(R.bool.isFootball);
		// The isFootball resource picks the starting sport: true gives 1 and false gives 2. The
		// week is then taken from CollegeDataManager for that sport.
		mCurrentAppState.sport = (isFootball) ? 1 : 2;
		mCurrentAppState.week = CollegeDataManager.getWeekNumber(mCurrentAppState.sport);
		
		// update the visibility of the sports buttons
		if (SHOW_COMBO) {
			mFootballButton.setVisibility(View.VISIBLE);
			mBasketballButton.setVisibility(View.VISIBLE);
		} else {
			mFootballButton.setVisibility(View.GONE);
			mBasketballButton.setVisibility(View.GONE);
		}
				
		// listen for preference changes
		SharedPreferences prefs = PrefUtils.getPreferences(mMainContext);
		// The listener is registered first so later edits, such as those saved by the sport
		// buttons, reach onSharedPreferenceChanged. The direct call with a null key then applies
		// the stored sport and conference values before the first page is chosen.
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// check for preference changes
		onSharedPreferenceChanged(prefs, null);
		
		// show the proper page
		determineInitialPage();
		
		// setup ads
		setupAds();
	}

	/**
	 * Creates the ad manager. When it reports ads as supported, it attaches the banner to the
	 * adwhirl_banner_view container and logs its parameters. setTabSelected checks mAdManager for
	 * null before showing an interstitial, because this field is set here and cleared in
	 * onDestroy.
	 */
	private void setupAds() {
		// Add ads
		new Thread(new Runnable() {
			public void run() {
				mAdManager = new SmartAdManager(mMainContext);

				if (mAdManager.isAdSupported()) {
					// attach adwhirl pod
					mAdManager.attachAdwhirlToView(R.id.adwhirl_banner_view);
					mAdManager.logSmartAdParams();
				}
			}
		}).run();
	}

	/**
	 * Cancels every pending runnable first, so no queued refresh or progress change runs against a
	 * destroyed activity. It then drops the caches and ad manager, unregisters the preference
	 * listener, and destroys the license checker if SplashLoader created one.
	 */
	@Override
	protected void onDestroy() {
		
		// make sure handler stops running after activity is destroyed
		mHandler.removeCallbacks(mUpdateAllRunnable);
		mHandler.removeCallbacks(mStartProgressRunnable);
		mHandler.removeCallbacks(mStopProgressRunnable);

		mTimeRangeCache = null;
		mGameCache = null;
		mHeadlineCache = null;
		mCollegeScheduleCache = null;
		
		mAdManager = null;

		PrefUtils.getPreferences(mMainContext).unregisterOnSharedPreferenceChangeListener(this);

		if (mLicenseChecker != null) {
			mLicenseChecker.destroy();
			mLicenseChecker = null;
		}

		super.onDestroy();
	}

	/**
	 * Opens a Flurry session with the flurryID string resource; onStop closes it with
	 * onEndSession.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// start a flurry session
		FlurryAgent.onStartSession(mMainContext, getString(R.string.flurryID));
	}

	/**
	 * All three runnables are removed here. onResume restarts only the refresh loop, through
	 * postUpdate.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// stop this activity's flurry session
		FlurryAgent.onEndSession(mMainContext);
		
		// remove all handler posts
		mHandler.removeCallbacks(mUpdateAllRunnable);
		mHandler.removeCallbacks(mStartProgressRunnable);
		mHandler.removeCallbacks(mStopProgressRunnable);
	}

	/**
	 * Only the refresh loop is cancelled on pause. The progress runnables stay queued until onStop
	 * removes them.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// cancel scheduled updates
		mHandler.removeCallbacks(mUpdateAllRunnable);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// calling update all ensures that the handler is running
		postUpdate();
	}
	
	/**
	 * Removing before posting keeps at most one UpdateRunnable queued, so repeated calls from
	 * onResume and preference changes never start parallel refresh loops. Nothing is posted once
	 * the activity is finishing.
	 */
	private void postUpdate() {
		mHandler.removeCallbacks(mUpdateAllRunnable);
		if (!isFinishing()){
			mHandler.post(mUpdateAllRunnable);
		}
	}
	
	/**
	 * onSharedPreferenceChanged - reads the default sport and default
	 * conferences from the preferences and schedules an update.
	 * 
	 * @param sharedPreferences
	 * @param key
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// def_sport_id is the same key the sport buttons save in onClick.
		final String sport_key = "def_sport_id";
		final String fb_key = "default_fb_conf";
		final String bb_key = "default_bb_conf";
		
		// The current sport is the fallback, so a missing key never triggers a switch. Any stored
		// value that differs leads to one alternateSport call, which flips between 1 and 2.
		int newSport = sharedPreferences.getInt(sport_key, mCurrentAppState.sport);
		if (newSport != mCurrentAppState.sport) {
			alternateSport();
		}
		
		// A missing conference key keeps the id already held, which starts as the resource
		// default.
		mDefaultConfId_FB = sharedPreferences.getString(fb_key, mDefaultConfId_FB);
		mDefaultConfId_BB = sharedPreferences.getString(bb_key, mDefaultConfId_BB);
		
		// Every call, including the first one from onCreate with a null key, queues a fresh
		// refresh through postUpdate.
		postUpdate();
	}
	
	/**
	 * Each tab button reloads its page for the current conference with the InFromTop animation.
	 * The schedule tab always jumps to the week CollegeDataManager gives for the sport, not the
	 * last week viewed. A sport button acts only when it is not already selected, and it saves the
	 * new sport so a later read of def_sport_id matches and does not flip it again.
	 */
	@Override
	public void onClick(View v) {
		if (v == mNewsTabButton) {
			populateNews(mCurrentAppState.conference, AnimUtils.InFromTop);
		} else if (v == mScoresTabButton) {
			populateScores(mCurrentAppState.conference, AnimUtils.InFromTop);
		} else if (v == mScheduleTabButton) {
			populateCollegeScheduleWeek(CollegeDataManager.getWeekNumber(mCurrentAppState.sport), mCurrentAppState.conference, AnimUtils.InFromTop);
		} else if (v == mOptionsTabButton) {
			showOptions();
		} else if (v == mFootballButton) {
			if (!mFootballButton.isSelected()) {
				alternateSport();
				PrefUtils.saveInt(mMainContext, "def_sport_id", mCurrentAppState.sport);
			}
		} else if (v == mBasketballButton) {
			if (!mBasketballButton.isSelected()) {
				alternateSport();
				PrefUtils.saveInt(mMainContext, "def_sport_id", mCurrentAppState.sport);
			}
		}
	}
	
	/**
	 * Does nothing while mIsWorking is true. Otherwise it flips the sport between 1 and 2, updates
	 * both header buttons, and reloads whichever of scores, schedule or news is selected with the
	 * default conference for the new sport. It then rebuilds the ticker for that sport.
	 */
	private void alternateSport() {
		if (!mIsWorking) {
			mCurrentAppState.sport = (mCurrentAppState.sport == 1) ? 2 : 1;

			mFootballButton.setSelected(mCurrentAppState.sport == 1);
			mBasketballButton.setSelected(mCurrentAppState.sport != 1);

			if (mScoresTabButton.isSelected()) {
				populateScores(getDefaultConference(), AnimUtils.InFromTop);
			} else if (mScheduleTabButton.isSelected()) {
				populateCollegeScheduleWeek(CollegeDataManager.getWeekNumber(mCurrentAppState.sport), getDefaultConference(), AnimUtils.InFromTop);
			} else if (mNewsTabButton.isSelected()) {
				populateNews(getDefaultConference(), AnimUtils.InFromTop);
			}
			
			// The ticker may download live games, so it runs off the UI thread.
			new Thread(new Runnable() {
				public void run() {
					updateLiveGameTicker();
				}
			}).start();
		}
	}
	
	/**
	 * Setting the flag means the first back press after returning from the preferences screen
	 * restores the saved list view through onKeyDown.
	 */
	void showOptions() {
		isHeadlineShowing = true;
		startActivity(new Intent(mMainContext, PreferencesActivity.class));
	}
		
	/**
	 * The menu key opens preferences, and the back key restores the saved list view while a detail
	 * view is showing. Both return true so the key is consumed. Every other key, including back
	 * with no detail view, gets the superclass handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean toReturn = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showOptions();
		} else if (isHeadlineShowing && keyCode == KeyEvent.KEYCODE_BACK) {
			showPreviousNewsView();
		} else {
			toReturn = super.onKeyDown(keyCode, event);
		}
		return toReturn;
	}
		
	/**
	 * Returns AppState as a string such as "1&3&11&" followed by the conference id, meaning
	 * football, week 3, scores page. determineInitialPage parses this string after a configuration
	 * change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mCurrentAppState.toString();
	}
	
	/**
	 * With no retained string the page stays SPLASH (44) and falls through to the default case. A
	 * saved SCORES, NEWS or SCHEDULES page is reloaded directly with no animation, using its saved
	 * conference and, for schedules, its saved week.
	 */
	private void determineInitialPage() {
		AppState state = new AppState();
		try {
			// A retained object that is not a String ends in the catch below, and the default
			// state is used.
			String store = (String) getLastNonConfigurationInstance();
			if (store != null) {
				state = new AppState(store);
			}
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error getLastNonConfigurationInstance", e);
		}
		
		// Load data (one screen is loaded even during the splash screen shown)
		switch (state.page) {
			case AppState.SCORES:			
				populateScores(state.conference, null);
				break;
				
			case AppState.NEWS:
				populateNews(state.conference, null);
				break;
				
			case AppState.SCHEDULES:
				populateCollegeScheduleWeek(state.week, state.conference, null);
				break;
				
			default:
				// Without the splash, the default news page loads at once and the splash image is
				// hidden here. With it, SplashLoader.removeSplashImage does the same two steps.
				if (SHOW_SPLASH) {
					new SplashLoader(mMainContext, SPLASH_SCREEN_DURATION).start();
				} else {
					populateNews(getDefaultConference(), null);
					mSplashImage.setVisibility(View.GONE);
				}
				break;
		}
	}
	
	/**
	 * Called from worker threads, while the swap itself runs on the UI thread.
	 * dismissProgressDialog queues the stop runnable, which hides the spinner and clears
	 * mIsWorking, before the new view replaces the old one.
	 */
	private void postMainView(final View view) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// clear splash image
				dismissProgressDialog();

				// show main page
				mMainContent.removeAllViews();
				mMainContent.addView(view);
			}
		});
	}
	
	/**
	 * Clears the detail flag and slides mReturnNewsView in from the left. If no list has been
	 * built yet, it loads news for the current conference instead.
	 */
	private void showPreviousNewsView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				isHeadlineShowing = false;

				mMainContent.removeAllViews();
				if (mReturnNewsView != null) {
					AnimUtils.InFromLeft.animateView(mReturnNewsView);
					mMainContent.addView(mReturnNewsView);
				} else {
					populateNews(mCurrentAppState.conference, AnimUtils.InFromLeft);
				}
			}
		});
	}
	
	/**
	 * State and tab selection are set before the thread starts, so confId() and the refreshes
	 * below already see the new week and conference.
	 */
	private void populateCollegeScheduleWeek(final int week, final Conference conference, final AnimUtils animation) {
		// Store current app state
		mCurrentAppState.setState(week, AppState.SCHEDULES, conference);

		// update appearance of tabs
		setTabSelected(mScheduleTabButton);

		// Create main container for main view
		final RelativeLayout tab = (RelativeLayout) mInflater.inflate(R.layout.schedule_tab, null);

		// Setup week view content
		Thread setupweek = new Thread() {
			@Override
			public void run() {
				// Setup buttons
				final ImageButton backBtn = (ImageButton) tab.findViewById(R.id.schedule_back);
				final ImageButton nextBtn = (ImageButton) tab.findViewById(R.id.schedule_next);
				final TextView weekTxt = (TextView) tab.findViewById(R.id.schedule_week_number);
				final TextView confTxt = (TextView) tab.findViewById(R.id.schedule_conf_name);
				final ListView scheduleListView = (ListView) tab.findViewById(R.id.list_schedules);

				// animate view
				if (animation != null) {
					if (animation == AnimUtils.InFromTop) {
						animation.animateView(tab);
					} else {
						animation.animateView(scheduleListView);
					}
				}

				// fix list selector scrolling problem
				scheduleListView.setCacheColorHint(Color.TRANSPARENT);

				// Set new news view as schedule return view
				mReturnNewsView = tab;

				// set button and text values
				setScheduleButtons(backBtn, nextBtn, weekTxt, confTxt, week, conference);

				// set title values
				weekTxt.setText(CollegeDataManager.getWeekName(week, mCurrentAppState.sport));
				// Both labels are also click targets that setScheduleButtons wires to the week and
				// conference dialogs.
				confTxt.setText(conference.shortName());

				try {
					// initialize cache
					if (mCollegeScheduleCache.getLeagueScheduleTotal(mCurrentAppState.sport, week, conference.id(mCurrentAppState.sport)) == 0) {
						// A total of 0 means this sport, week and conference were never loaded.
						// The download then runs here on the worker thread, with the spinner shown
						// and mIsWorking set until postMainView.
						showProgressDialog();
						mCollegeScheduleCache.updateLeagueSchedule(mCurrentAppState.sport, week, conference.id(mCurrentAppState.sport));
					}
										
					// Load initial adapter for schedules
					ArrayList<CollegeSchedule> list = mCollegeScheduleCache.getLeagueShedules(mCurrentAppState.sport, mCurrentAppState.week, mCurrentAppState.confId());
					// Position of the first game scheduled for today; the list scrolls there once
					// its adapter is set.
					int indexOfTodays = CollegeDataManager.getIndexOfTodaysFirstSchedule(list);

					// Setup list of schedules and game clicks
					int layout_id = R.layout.schedule_row;
					// Screen size 7 uses the matching row layout, and every other size uses
					// schedule_row.
					if (mScreenSize == 7) {
						layout_id = R.layout.schedule_row_7;
					}

					mCollegeScheduleAdapter = new CollegeScheduleAdapter(mMainContext, layout_id, list);

					// Footers go on before setAdapter because ListView on older platform versions
					// accepts footers only before its adapter is set. A list with games gets the
					// time-zone footer. An empty list gets an error footer naming the sport,
					// conference and week.
					if (list != null && list.size() > 0) {
						setTimeZoneFooter(scheduleListView);
					} else {
						setErrorFooter(scheduleListView,  "Schedules Are Not Available", true, true);
					}

					// set adapter for list
					scheduleListView.setAdapter(mCollegeScheduleAdapter);
					scheduleListView.setSelection(indexOfTodays);

					// set click listener
					setScheduleListListener(scheduleListView);

				} catch (Exception e) {
					LogUtils.warning(CLASS_TAG, "Error setting up the Schedule Adapter", e);
				} finally {
					// Inside finally, so the tab is shown and the spinner cleared even when
					// loading failed. updateLeagueSchedule then downloads again only if the cache
					// reports the data as due.
					postMainView(tab);

					// start updating task
					updateLeagueSchedule(week, conference.id(mCurrentAppState.sport));
				}
			}
		};
		setupweek.start();
	}

	/**
	 * setScheduleListListener: private method to set the click listener
	 * for the Schedules ListView.
	 * 
	 * @param list
	 */
	private void setScheduleListListener(ListView list) {
		// A final game with a recap id opens the recap, and an unplayed game with a preview id
		// opens the preview. Any other row, including a final game without a recap, opens the
		// share chooser. A null schedule from the cache does nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				final CollegeSchedule schedule = mCollegeScheduleCache.getLeagueScheduleAtIndex(position,
						mCurrentAppState.sport, mCurrentAppState.week, mCurrentAppState.confId());
				
				if (schedule != null) {
					boolean showRecap = false;
					boolean showPreview = false;

					if (schedule.isFinal && schedule.recapId != null && schedule.recapId.length() > 0) {
						showRecap = true;
					}
					if (!schedule.isFinal && schedule.previewId != null && schedule.previewId.length() > 0) {
						showPreview = true;
					}

					if (showRecap) {
						downloadPreviewRecap(schedule, schedule.recapId);
					} else if (showPreview) {
						downloadPreviewRecap(schedule, schedule.previewId);
					} else {
						shareSchedule(schedule);
					}
				}
			}
		});
	}
	
	/**
	 * Fetches the article on a worker thread. Back on the UI thread, a null result falls back to
	 * sharing the game, and any other result opens in showHeadlineView.
	 */
	private void downloadPreviewRecap(final CollegeSchedule schedule, final String previewId) {
		Thread t = new Thread() {
			@Override
			public void run() {
				CollegeHeadlineParser parser = new CollegeHeadlineParser();
				final CollegeHeadline preview = parser.getCollegePreviewRecap(mCurrentAppState.sport, previewId);
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (preview == null) {
							shareSchedule(schedule);
						} else {
							showHeadlineView(preview);
						}
					}
				});
			}
		};
		t.start();
	}
	
	/**
	 * The subject reads "Home vs Visitor", plus " on " and a short weekday and date when the date
	 * parses. A finished game's body reads like "Visitor  21  Home  14 - Final", and an unplayed
	 * game repeats the subject. The body then adds the app name and a store link for this package;
	 * the linkedToAndroidMarket flag is checked first and the other store flag only when it is
	 * false.
	 */
	private void shareSchedule(CollegeSchedule schedule) {
		Date gameDate = null;
		try {
			// A ParseException leaves gameDate null, so the subject just omits the date.
			gameDate = CollegeDataManager.getScheduleDate(schedule);
		} catch (ParseException e) {
			LogUtils.debug(CLASS_TAG, "Error parsing date for click listener");
		}

		StringBuilder subject = new StringBuilder();
		subject.append(schedule.homeTeamName);
		subject.append(" vs ");
		subject.append(schedule.visitingTeamName);
		if (gameDate != null) {
			subject.append(" on ");
			subject.append(new SimpleDateFormat("EEE,  MMM d").format(gameDate));
		}

		StringBuilder body = new StringBuilder();
		if (schedule.isFinal) {
			body.append(schedule.visitingTeamName);
			body.append("  " + schedule.scoreVisitingTeam);
			body.append("  " + schedule.homeTeamName);
			body.append("  " + schedule.scoreHomeTeam);
			body.append(" - Final");
		} else {
			body.append(subject.toString());
		}
		body.append("\n\nSent by a friend with ");
		body.append(getResources().getString(R.string.app_name));
		body.append(".  Check it out!\n\n");

		boolean android_linked = getResources().getBoolean(R.bool.linkedToAndroidMarket);
		boolean amazon_linked = getResources().getBoolean(R.bool.linkedToAmazonMarket);
		final String packageName = getPackageName();

		if (android_linked) {
			body.append("http://market.android.com/search?q=pname:<packagename>".replace("<packagename>", packageName));
		} else if (amazon_linked) {
			body.append("http://www.amazon.com/gp/mas/dl/android?p=<packagename>".replace("<packagename>", packageName));
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
		i.putExtra(Intent.EXTRA_TEXT, body.toString());
		i.setType("text/plain");
		startActivity(Intent.createChooser(i, "Share This Game"));
	}

	/**
	 * Threaded updating for cached college schedule data
	 * 
	 * @param week
	 * @param confId
	 */	
	private void updateLeagueSchedule(final int week, final String confId) {
		// Runs on its own thread, and the cache decides whether new data is due. Only then are the
		// schedules downloaded and pushed into the current schedule adapter. The sport is read
		// from mCurrentAppState when the thread runs, while week and confId are fixed by the
		// caller.
		Thread run = new Thread() {
			public void run() {
				try {
					if (mCollegeScheduleCache.shouldUpdateLeagueSchedule(mCurrentAppState.sport, week, confId)) {
						mCollegeScheduleCache.updateLeagueSchedule(mCurrentAppState.sport, week, confId);
						if (mCollegeScheduleAdapter != null) {
							mCollegeScheduleAdapter.setItems(mMainContext, mCollegeScheduleCache.getLeagueShedules(mCurrentAppState.sport, week, confId));
						}
					}
				} catch (Exception e) {
					LogUtils.warning(CLASS_TAG, "Error Updating the Schedules Adapter", e);
				}
			}
		};
		run.start();
	}

	/**
	 * Football weeks run 1 to 16 and basketball weeks 1 to 19, and the arrow at a bound is
	 * disabled; for example, football week 16 disables next. The click handlers repeat the bound
	 * check and the mIsWorking test before loading the neighbouring week with a matching slide.
	 * Tapping the week name opens the week list for this conference, and tapping the conference
	 * name opens the conference list for this week.
	 */
	private void setScheduleButtons(ImageButton schedule_back, ImageButton schedule_next, TextView week_text, TextView conf_text,
			final int week, final Conference conference) {

		// Enable and disable back and next buttons
		schedule_back.setEnabled(true);
		schedule_next.setEnabled(true);
		if (week <= 1) {
			schedule_back.setEnabled(false);
		} else if (mCurrentAppState.sport == 1 && week >= 16) {
			schedule_next.setEnabled(false);
		} else if (mCurrentAppState.sport == 2 && week >= 19) {
			schedule_next.setEnabled(false);
		}
		
		schedule_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsWorking && week > 1) {
					populateCollegeScheduleWeek(week - 1, conference, AnimUtils.InFromLeft);
				}
			}
		});
		schedule_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsWorking) {
					if (mCurrentAppState.sport == 1 && week < 16) {
						populateCollegeScheduleWeek(week + 1, conference, AnimUtils.InFromRight);
					} else if (mCurrentAppState.sport == 2 && week < 19) {
						populateCollegeScheduleWeek(week + 1, conference, AnimUtils.InFromRight);
					}
				}
			}
		});
		
		// Show Dialogs for week and conferences
		week_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showScheduleWeekSpinner(conference);
			}
		});
		conf_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showScheduleConferenceSpinner(week);
			}
		});
	}
	
	/**
	 * Dialog items are zero-based and weeks start at 1, so picking item 4 loads week 5 for the
	 * same conference.
	 */
	private void showScheduleWeekSpinner(final Conference conference) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainContext);
		builder.setTitle("Select a Week");
		builder.setCancelable(true);

		if (mCurrentAppState.sport == 1) {
			builder.setItems(R.array.football_schedule_weeks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					populateCollegeScheduleWeek(item + 1, conference, AnimUtils.InFromTop);
				}
			}).show();
		} else {
			builder.setItems(R.array.basketball_schedule_weeks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					populateCollegeScheduleWeek(item + 1, conference, AnimUtils.InFromTop);
				}
			}).show();
		}
	}
	
	/**
	 * ConfAdapter serves as both the list adapter and the click listener. Its onClick override
	 * reloads the schedule for the chosen conference at the same week.
	 */
	private void showScheduleConferenceSpinner(final int week) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select a Conference");
		builder.setCancelable(true);
		builder.setIcon(R.drawable.csf_logo);
		
		Conference.ConfAdapter adapter = new Conference.ConfAdapter(mMainContext, mCurrentAppState.sport) {
			@Override
			public void onClick(Conference conf) {
				populateCollegeScheduleWeek(week, conf, AnimUtils.InFromTop);
			}
		};
		
		builder.setAdapter(adapter, adapter);
		builder.show();
	}
	
	/**
	 * Builds the detail view, then swaps it in through the Handler, so it works both from a list
	 * click and from a posted runnable. Any failure while building is logged and shows a short
	 * toast instead of the view.
	 */
	public void showHeadlineView(final CollegeHeadline headline) {
		int screenId = R.layout.headline_view;
		if (mScreenSize == 7) {
			screenId = R.layout.headline_view_7;
		}
		final View tab = mInflater.inflate(screenId, null);
		AnimUtils.InFromRight.animateView(tab);

		try {
			// setup image view
			ImageView headlineImage = (ImageView) tab.findViewById(R.id.headline_image);
			// An empty imageUrl leaves the image view as the layout defines it. A failed fetch
			// hides the image view.
			if (!headline.imageUrl.equals("")) {
				try {
					ImageCache.getInstance().fillImageView(headlineImage, headline.imageUrl);
					headlineImage.setVisibility(ImageView.VISIBLE);
				} catch (Exception exception) {
					LogUtils.error(CLASS_TAG, "Error loading image from ImageCache: ", exception);
					headlineImage.setVisibility(ImageView.GONE);
				}
			}

			TextView headlineTitle = (TextView) tab.findViewById(R.id.headline_title);
			headlineTitle.setText(headline.title);
			
			// set content of headline
			TextView headlineContent = (TextView) tab.findViewById(R.id.headline_content);
			String content = headline.content;
			String startTag = "<removeformobile>";
			String endTag = "</removeformobile>";

			// remove "mobile" content
			while (content.contains(startTag)) {
				// Each pass cuts from the first start tag through the end tag that follows it; for
				// example, "a<removeformobile>x</removeformobile>b" becomes "ab". With no end tag,
				// everything from the start tag on is dropped, which also ends the loop.
				String part1 = content.substring(0, content.indexOf(startTag));
				int end = content.indexOf(endTag, part1.length());
				String part2 = (end < 0) ? "" : content.substring(end + endTag.length(), content.length());
				content = part1 + part2;
			}

			// add in paragraph breaks
			content = content.replace("\n", "\n\n");

			// add source information to end of content
			if (headline.sourceTitle.length() > 0 || headline.sourceAuthor.length() > 0) {
				// Source lines follow a blank line. The author is added only when it differs from
				// the source title, ignoring case, so a shared name appears once.
				content += "\n";
				if (headline.sourceTitle.length() > 0) {
					content += "\n"+ headline.sourceTitle;
				}
				if (headline.sourceAuthor.length() > 0 && !headline.sourceAuthor.equalsIgnoreCase(headline.sourceTitle)) {
					content += "\n"+ headline.sourceAuthor;
				}
			}

			// set content to content view
			headlineContent.setText(content);

			// create a final version for inner class
			final String finalcontent = content;

			// setup share button
			Button shareHeadline = (Button) tab.findViewById(R.id.headline_share);
			shareHeadline.setText("Share");
			// Sharing sends the source URL when one exists and otherwise the cleaned content, with
			// the headline title in the subject.
			shareHeadline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					if (headline.sourceUrl.length() > 0) {
						shareIntent.putExtra(Intent.EXTRA_TEXT, headline.sourceUrl);
					} else {
						shareIntent.putExtra(Intent.EXTRA_TEXT, finalcontent);
					}
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "College News: " + headline.title);
					shareIntent.setType("text/plain");
					startActivity(Intent.createChooser(shareIntent, "Share"));
				}
			});

			// setup view button
			Button viewHeadlineOnline = (Button) tab.findViewById(R.id.headline_view);
			// With no source URL the view-online button is hidden; with one, the button opens that
			// URL in the embedded web view.
			if (headline.sourceUrl.equals("")) {
				viewHeadlineOnline.setVisibility(Button.GONE);
			} else {
				viewHeadlineOnline.setVisibility(Button.VISIBLE);
				viewHeadlineOnline.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadWebView(headline.sourceUrl);
					}
				});
			}

			// setup close button
			Button closeButton = (Button) tab.findViewById(R.id.headline_close);
			closeButton.setText("Close");
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPreviousNewsView();
				}
			});

			// remove current view and add new view on UI thread
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Setting the flag here, after the swap, makes the back key return to the
					// saved list view.
					mMainContent.removeAllViews();
					mMainContent.addView(tab);

					isHeadlineShowing = true;
					dismissProgressDialog();
				}
			});

		} catch (Exception exception) {
			LogUtils.error(CLASS_TAG, "ERROR Creating Headline Activity: ", exception);
			Toast.makeText(mMainContext, "Problem loading details", Toast.LENGTH_SHORT).show();
		}

	}
	
	// show the url in an embedded web view with a progress bar
	private void loadWebView(final String url) {
		// JavaScript and zoom controls are enabled, script-opened windows, plugins and extra
		// windows are turned off, and pages are scaled to fit the view width.
		final RelativeLayout tab = (RelativeLayout) mInflater.inflate(R.layout.progress_webview, null);
		final ProgressBar bar = (ProgressBar) tab.findViewById(R.id.pweb_progress);
		final WebView browser = (WebView) tab.findViewById(R.id.pweb_webview);
		
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setPluginsEnabled(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// Loading the URL in the same WebView and returning true keeps followed links inside this
		// view instead of handing them to another app.
		browser.setWebViewClient(new WebViewClient() {
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
	            view.loadUrl(url);
	            return true;
	        }
	    });
		// The bar follows load progress and is hidden at 100 percent.
		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				bar.setProgress(newProgress);
				if (newProgress == 100) {
					bar.setVisibility(ProgressBar.GONE);
				} else {
					bar.setVisibility(ProgressBar.VISIBLE);
				}
			}
		});
		
		// The WebView is added and starts loading on the UI thread. The detail flag lets the back
		// key leave it, and any failure clears the spinner and is logged.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mMainContent.removeAllViews();
					mMainContent.addView(tab);
					isHeadlineShowing = true;
					browser.loadUrl(url);
					
					dismissProgressDialog();
				} catch (Exception e) {
					dismissProgressDialog();
					LogUtils.error(CLASS_TAG, "Error setting up the Web view: ", e);
				}
			}
		});
	}
		
	/**
	 * Follows the same pattern as the schedule page but is keyed only by sport and conference,
	 * since the game cache holds the current week's games.
	 */
	private void populateScores(final Conference conf, final AnimUtils animation) {
		
		// Store current app state
		mCurrentAppState.setState(AppState.SCORES, conf);
		
		// update tab colors
		setTabSelected(mScoresTabButton);
		
		// Inflate base score table view while cache in updated in thread below
		final View tab = mInflater.inflate(R.layout.scores_tab, null);
		
		// Setup week view content
		Thread getWeekScores = new Thread() {
			@Override
			public void run() {
				// Setup buttons
				final ImageButton scores_back = (ImageButton) tab.findViewById(R.id.scores_back);
				final ImageButton scores_next = (ImageButton) tab.findViewById(R.id.scores_next);
				final TextView conf_name = (TextView) tab.findViewById(R.id.scores_conf_name);
				final ListView scoresListView = (ListView) tab.findViewById(R.id.list_scores);
				
				// fix list selector scrolling problem
				scoresListView.setCacheColorHint(Color.TRANSPARENT);
				
				// animate view
				if (animation != null) {
					if (animation == AnimUtils.InFromTop) {
						animation.animateView(tab);
					} else {
						animation.animateView(scoresListView);
					}
				}
				
				// setup values
				conf_name.setText(conf.fullName());
				// The arrows and conference-name tap are wired for the conference index within the
				// current sport.
				setScoresButtons(scores_back, scores_next, conf_name, conf);
				
				try {
					// initialize cache
					if (mGameCache.getWeekGameTotal(mCurrentAppState.sport, mCurrentAppState.confId()) == 0) {
						// A game total of 0 means nothing is cached for this conference, so the
						// games download here on the worker thread with the spinner shown.
						showProgressDialog();
						mGameCache.updateWeekGames(mCurrentAppState.sport, mCurrentAppState.confId());
					}
					
					// clear selection and get initial adapter
					ArrayList<CollegeGame> list = mGameCache.getWeekGames(mCurrentAppState.sport, mCurrentAppState.confId());
					// Index of the first live game, used below to scroll the list to it.
					int indexOfFirstLiveGame = CollegeDataManager.getIndexOfFirstLiveGame(list);
					
					// A list with games gets the time-zone footer. An empty list gets an error
					// footer with sport and conference but no week.
					if (list != null && list.size() > 0) {
						setTimeZoneFooter(scoresListView);
					} else {
						setErrorFooter(scoresListView,  "Games Are Not Available", true, false);
					}
					
					// load adapter based on selected sport
					if (mCurrentAppState.sport == 1) { 
						// Football and basketball use different adapters and row layouts. A
						// separate field is kept for each so updateScores can refresh the one that
						// matches the sport.
						int layout_id = R.layout.scores_row;
						if (mScreenSize == 7) {
							layout_id = R.layout.scores_row_7;
						}						
						mFootballScoresAdapter = new FootballScoresAdapter(mMainContext, layout_id, list);
						scoresListView.setAdapter(mFootballScoresAdapter);
					} else if (mCurrentAppState.sport == 2) {
						int layout_id = R.layout.scores_basketball_row;
						if (mScreenSize == 7) {
							layout_id = R.layout.scores_basketball_row_7;
						}
						mBasketballScoresAdapter = new BasketballScoresAdapter(mMainContext, layout_id, list);
						scoresListView.setAdapter(mBasketballScoresAdapter);
					}
					
					// scroll to first live game if any exist
					scoresListView.setSelection(indexOfFirstLiveGame);
										
				} catch (Exception e) {
					LogUtils.error(CLASS_TAG, "Error setting up the Scores Adapter", e);
				} finally {
					// Inside finally, so the tab is always shown. 500 ms later updateScores
					// starts, and it downloads only if the cache reports new games are due.
					postMainView(tab);

					// begin auto-refresh
					mHandler.postDelayed(new Runnable() {
						public void run() {
							updateScores();
						}
					}, 500);
				}
			}
		};
		getWeekScores.start();
	}
	
	/**
	 * updateScores: thread to update the football or basketball score lists with
	 * current data from the CollegeGameCache.
	 */
	private void updateScores() {
		// Any error is logged, and the list keeps its current items.
		Thread updateScores = new Thread() {
			public void run() {
				try {
					// check to see if cache needs update
					if (mGameCache.shouldUpdateWeeksGames(mCurrentAppState.sport, mCurrentAppState.confId())) {
						mGameCache.updateWeekGames(mCurrentAppState.sport, mCurrentAppState.confId());
						// need to inform the adapter that there has been a change
						if (mCurrentAppState.sport == 1) {
							if (mFootballScoresAdapter != null) {
								mFootballScoresAdapter.setItems(mMainContext, mGameCache.getWeekGames(mCurrentAppState.sport, mCurrentAppState.confId()));
							}
						} else if (mCurrentAppState.sport == 2) {
							if (mBasketballScoresAdapter != null) {
								mBasketballScoresAdapter.setItems(mMainContext, mGameCache.getWeekGames(mCurrentAppState.sport, mCurrentAppState.confId()));
							}
						}
					}
				} catch (Exception e) {
					LogUtils.error(CLASS_TAG, "Error Updating the Scores Adapter", e);
				}
			}
		};
		updateScores.start();
	}
	
	/**
	 * The arrows step through the sport's conferences by index. Index 0 disables back and index
	 * total-1 disables next; with 12 conferences, for example, index 11 disables next. Unless
	 * mIsWorking is set, each handler loads Conference.atIndex(index ± 1) with a side slide, and
	 * tapping the name opens the conference list.
	 */
	private void setScoresButtons(ImageButton scores_back, ImageButton scores_next, TextView scores_text, Conference conf) {
		final int total = conf.total(mCurrentAppState.sport);
		final int index = conf.index(mCurrentAppState.sport);
		
		// Enable and disable back and next buttons for conferences
		scores_back.setEnabled(true);
		scores_next.setEnabled(true);
		
		if (index <= 0) {
			scores_back.setEnabled(false);
		} else if (index >= total - 1) {
			scores_next.setEnabled(false);
		}
		
		// Set event listeners
		scores_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsWorking) {
					populateScores(Conference.atIndex(index - 1, mCurrentAppState.sport), AnimUtils.InFromLeft);
				}
			}
		});
		scores_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsWorking) {
					populateScores(Conference.atIndex(index + 1, mCurrentAppState.sport), AnimUtils.InFromRight);
				}
			}
		});
		
		scores_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showScoresConferenceSpinner();
			}
		});
	}
	
	/**
	 * The chosen conference reloads the scores page with InFromTop, and ConfAdapter again acts as
	 * both adapter and listener.
	 */
	private void showScoresConferenceSpinner() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainContext);
		builder.setTitle("Select a Conference");
		builder.setCancelable(true);
		builder.setIcon(R.drawable.csf_logo);

		Conference.ConfAdapter adapter = new Conference.ConfAdapter(mMainContext, mCurrentAppState.sport) {
			@Override
			public void onClick(Conference conf) {
				populateScores(conf, AnimUtils.InFromTop);
			}
		};

		builder.setAdapter(adapter, adapter);
		builder.show();
	}
	
	/**
	 * Unlike scores and schedules, the download decision here comes from shouldUpdateNews, so
	 * stale headlines are also refreshed before the list is built.
	 */
	private void populateNews(final Conference conf, final AnimUtils animation) {

		// Store current app state
		mCurrentAppState.setState(AppState.NEWS, conf);

		// update appearance and on/off states of tabs
		setTabSelected(mNewsTabButton);

		// In-flate base news view while cache is updated in thread below
		final View tab = mInflater.inflate(R.layout.news_tab, null);

		// Setup week view content
		Thread getNews = new Thread() {
			@Override
			public void run() {
				// Setup buttons
				final ImageButton news_back = (ImageButton) tab.findViewById(R.id.news_back);
				final ImageButton news_next = (ImageButton) tab.findViewById(R.id.news_next);
				final TextView conf_name = (TextView) tab.findViewById(R.id.news_conf_name);
				mNewsListView = (ListView) tab.findViewById(R.id.list_news);

				// fix list selector scrolling problem
				mNewsListView.setCacheColorHint(Color.TRANSPARENT);

				// set new news view as news return view
				mReturnNewsView = tab;

				// show animation
				if (animation != null) {
					if (animation == AnimUtils.InFromTop) {
						animation.animateView(tab);
					} else {
						animation.animateView(mNewsListView);
					}
				}

				// The label doubles as the tap target for the conference dialog set in
				// setNewsButtons.
				conf_name.setText(conf.fullName());
				setNewsButtons(conf, news_back, news_next, conf_name);

				try {
					// Initialize and clear selection and get adapter
					if (mHeadlineCache.shouldUpdateNews(mCurrentAppState.sport, mCurrentAppState.confId())) {
						// The spinner stays up and mIsWorking stays set until postMainView queues
						// the stop.
						showProgressDialog();
						mHeadlineCache.updateHeadlines(mCurrentAppState.sport, mCurrentAppState.confId());
					}
					
					int layout_id = R.layout.story_row;
					if (mScreenSize == 7) {
						layout_id = R.layout.story_row_7;
					}
					
					ArrayList<CollegeHeadline> list = mHeadlineCache.getHeadlines(mCurrentAppState.sport, mCurrentAppState.confId());
					mNewsListAdapter = new HeadlinesAdapter(mMainContext, layout_id, list);

					// set/remove footers
					if (list != null && list.size() == 0) {
						// An empty list gets an error footer. Lists of 16 to 25 headlines get the
						// load-more footer, whose row position equals the headline count. Any
						// other size gets no footer.
						setErrorFooter(mNewsListView, "Headlines Are Not Available", true, false);
					} else if (list.size() > 15 && list.size() < 26) {
						setMoreNewsFooter(mNewsListView);
					}

					// initialize adapter
					mNewsListView.setAdapter(mNewsListAdapter);

					// set click listener
					setNewsListListener(mNewsListView);

				} catch (Exception e) {
					LogUtils.warning(CLASS_TAG, "Error setting up the news Adapter", e);
				} finally {
					// Inside finally, so the tab appears and the spinner clears even when the
					// download or adapter setup failed.
					postMainView(tab);
				}
			}
		};
		getNews.start();
	}
	
	/**
	 * Downloads only when the cache says it is due, but always resets the adapter's items from the
	 * cache. Headlines added by loadMoreNews therefore appear even when nothing new was
	 * downloaded.
	 */
	private void updateNews() {
		Thread run = new Thread() {
			public void run() {
				try {
					if (mHeadlineCache.shouldUpdateNews(mCurrentAppState.sport, mCurrentAppState.confId())) {
						mHeadlineCache.updateHeadlines(mCurrentAppState.sport, mCurrentAppState.confId());
					}
					if (mNewsListAdapter != null) {
						mNewsListAdapter.setItems(mMainContext, mHeadlineCache.getHeadlines(mCurrentAppState.sport, mCurrentAppState.confId()));
					}
				} catch (Exception e) {
					LogUtils.warning(CLASS_TAG, "Error Updating News", e);
				}
			}
		};
		run.start();
	}

	/**
	 * Rows before the footer map one-to-one to cached headlines, and the footer sits right after
	 * them. With 20 headlines, for example, positions 0 to 19 open a headline and position 20
	 * loads more.
	 */
	private void setNewsListListener(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				if (position == mHeadlineCache.getHeadlineTotal(mCurrentAppState.sport, mCurrentAppState.confId())) {
					loadMoreNews();
				} else {
					CollegeHeadline headline = mHeadlineCache.getHeadlineAtIndex(position, 
							mCurrentAppState.sport, mCurrentAppState.confId());
					showHeadlineView(headline);
				}
			}
		});
	}

	
	/**
	 * Uses the same bounds as the scores page: index 0 disables back and index total-1 disables
	 * next. Unless mIsWorking is set, the arrows reload news for the neighbouring conference with
	 * a side slide, and tapping the name opens the conference list.
	 */
	private void setNewsButtons(Conference conf, ImageButton news_back,
			ImageButton news_next, TextView conf_text) {
		
		final int total = conf.total(mCurrentAppState.sport);
		final int index = conf.index(mCurrentAppState.sport);
		
		// Enable and disable back and next buttons
		news_back.setEnabled(true);
		news_next.setEnabled(true);
		
		if (index <= 0) {
			news_back.setEnabled(false);
		} else if (index >= total - 1) {
			news_next.setEnabled(false);
		}
		
		news_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsWorking) {
					populateNews(Conference.atIndex(index - 1, mCurrentAppState.sport), AnimUtils.InFromLeft);
				}
			}
		});
		news_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsWorking) {
					populateNews(Conference.atIndex(index + 1, mCurrentAppState.sport), AnimUtils.InFromRight);
				}
			}
		});
		conf_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showNewsConferenceSpinner();
			}
		});
	}
	
	/**
	 * The chosen conference reloads news with InFromTop, and ConfAdapter acts as both adapter and
	 * listener.
	 */
	private void showNewsConferenceSpinner() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainContext);
		builder.setTitle("Select a Conference");
		builder.setCancelable(true);
		builder.setIcon(R.drawable.csf_logo);
		
		Conference.ConfAdapter adapter = new Conference.ConfAdapter(mMainContext, mCurrentAppState.sport) {
			@Override
			public void onClick(Conference conf) {
				populateNews(conf, AnimUtils.InFromTop);
			}
		};
		
		builder.setAdapter(adapter, adapter);
		builder.show();
	}
	
	/**
	 * Posted to the Handler, so the populate methods can call it before their worker threads
	 * start. It clears all four tabs and the detail flag, records a Flurry page view and a per-tab
	 * event, and selects the given tab. The selected tab is what updateAll and alternateSport use
	 * to decide which page to refresh. The scores tab also asks for an interstitial when ads are
	 * supported.
	 */
	private void setTabSelected(final View view) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mScheduleTabButton.setSelected(false);
				mNewsTabButton.setSelected(false);
				mScoresTabButton.setSelected(false);
				mOptionsTabButton.setSelected(false);

				isHeadlineShowing = false;
				
				FlurryAgent.onPageView();
				
				if (view == mScheduleTabButton) {
					FlurryAgent.onEvent("Schedule Page View");
					mScheduleTabButton.setSelected(true);
				} else if (view == mNewsTabButton) {
					FlurryAgent.onEvent("News Page View");
					mNewsTabButton.setSelected(true);
				} else if (view == mScoresTabButton) {
					FlurryAgent.onEvent("Scores Page View");
					mScoresTabButton.setSelected(true);
					
					// show interstitial if enabled
					if (mAdManager != null && mAdManager.isAdSupported()) {
						mAdManager.showVdopiaInterstitialAd();
					}
				} else if (view == mOptionsTabButton) {
					FlurryAgent.onEvent("Options Page View");
					mOptionsTabButton.setSelected(true);
				}
			}
		});
	}

	/***
	 * updateAll: single method to handle auto-refresh of news, scores, and
	 * schedules. It is scheduled and re-scheduled using the mHandler
	 * "post" and "postDelay" methods. It keeps the refresh rate of this data
	 * in one place and uses the selected tab button to determine what needs to be
	 * updated.
	 */
	private void updateAll() {
		// Runs on a worker thread. Each page refresh is posted to the Handler and then starts a
		// thread of its own, while the time-range update and the ticker run directly on this
		// thread.
		Thread updateall = new Thread() {
			public void run() {
				if (!isFinishing()) {
					// update visible list based on tab selected
					if (mScoresTabButton.isSelected()) {
						mHandler.post(new Runnable() {
							public void run() {
								updateScores();
							}
						});
					} else if (mScheduleTabButton.isSelected()) {
						mHandler.post(new Runnable() {
							public void run() {
								updateLeagueSchedule(mCurrentAppState.week, mCurrentAppState.confId());
							}
						});
					} else if (mNewsTabButton.isSelected()) {
						mHandler.post(new Runnable() {
							public void run() {
								updateNews();
							}
						});
					}

					// update game time ranges
					if (mTimeRangeCache != null && mTimeRangeCache.shouldUpdateGameTimeRanges(mCurrentAppState.sport)) {
						// The null check matters because onDestroy clears mTimeRangeCache while
						// this thread may still be running.
						mTimeRangeCache.updateGameTimeRanges(mCurrentAppState.sport, mPrimaryTeamId);
					}

					// update the sport ticker with live games or recent news	
					updateLiveGameTicker();
					
					// remove any pending runnable
					mHandler.removeCallbacks(mUpdateAllRunnable);
					
					// reschedule while the content is visible
					if (!isFinishing() && mMainContent.isShown()) {
						// 60000 ms is one minute. The loop stops when the content is no longer
						// shown or the activity is finishing, and postUpdate from onResume or a
						// preference change restarts it.
						mHandler.postDelayed(mUpdateAllRunnable, 60000);
					}
				}
			}
		};
		updateall.start();
	}
	
	
	/**
	 * Called only from worker threads, in updateAll and alternateSport, because it may download.
	 * Inside the game time range it refreshes live games for the default conference and primary
	 * team when the cache says they are due, and lists them when any exist. Otherwise it lists
	 * headlines from the default conference. When neither applies, the ticker keeps its current
	 * text.
	 */
	private void updateLiveGameTicker() {
		try {
			final boolean inScoreCheckRange = mTimeRangeCache.isCurrentTimeInGameDateRange(mCurrentAppState.sport);
			// Any sport id other than football's uses the basketball default conference.
			String defConfId = (mCurrentAppState.sport == Sports.FOOTBALL.id()) ? mDefaultConfId_FB : mDefaultConfId_BB;

			if (inScoreCheckRange && mGameCache.shouldUpdateLiveGames(mCurrentAppState.sport)) {
				// update games
				mGameCache.updateLiveGames(mCurrentAppState.sport, defConfId, mPrimaryTeamId);
			}

			if (inScoreCheckRange && mGameCache.getLiveGameTotal(mCurrentAppState.sport) > 0) {

				ArrayList<CollegeGame> liveGames = mGameCache.getLiveGameList(mCurrentAppState.sport);
				LogUtils.debug(CLASS_TAG, "Update Ticker with live games : " + ((liveGames == null) ? 0 : liveGames.size()));

				StringBuilder tickerBuilder = new StringBuilder();
				// Entries are framed by a bullet padded with non-breaking spaces. Each game reads
				// bold visitor nickname, visitor points, bold home nickname, home points, and the
				// short phase text in brackets when that text is not empty.
				tickerBuilder.append("&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");

				for (CollegeGame game : liveGames) {
					tickerBuilder.append("<b>");

					tickerBuilder.append(game.visitingTeamNick);
					tickerBuilder.append("</b> ");
					tickerBuilder.append(game.visitorPointTotal);
					tickerBuilder.append("   <b>");

					tickerBuilder.append(game.homeTeamNick);
					tickerBuilder.append("</b> ");
					tickerBuilder.append(game.homePointTotal);

					String phase = CollegeDataManager.getGamePhaseTextShort(game, mCurrentAppState.sport);
					if (phase.length() > 0) {
						tickerBuilder.append("   (");
						tickerBuilder.append(phase);
						tickerBuilder.append(")");
					}

					tickerBuilder.append("&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");
				}

				publishTextToTicker(tickerBuilder.toString());
			} else if (mHeadlineCache.getHeadlineTotal(mCurrentAppState.sport, defConfId) > 0) {
				StringBuilder tickerBuilder = new StringBuilder();
				tickerBuilder.append("&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");
				ArrayList<CollegeHeadline> headlines = mHeadlineCache.getHeadlines(mCurrentAppState.sport, defConfId);
				
				// The count starts at 0 and is tested after each title is appended, so the loop
				// stops after the 22nd title; with 30 cached headlines, for example, 22 reach the
				// ticker.
				int limit = 20;
				int count = 0;
				for (CollegeHeadline headline : headlines) {
					tickerBuilder.append(headline.title);
					tickerBuilder.append("&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");

					if (count++ > limit) {
						break;
					}
				}
				publishTextToTicker(tickerBuilder.toString());
			}
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error updating game ticker", e);
		}		
	}
	
	/**
	 * Html.fromHtml turns the bold tags and entities into styled text. On the UI thread it then
	 * makes the ticker visible and restarts its scrolling.
	 */
	private void publishTextToTicker(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.debug(CLASS_TAG, "Ticker: "+ text);
				mScrollText.setText(Html.fromHtml(text));
				mScrollText.setVisibility(NewScrollTextView.VISIBLE);
				mScrollText.startScroll();
			}
		});
	}
	
	/**
	 * showProgressDialog: show spinning progress dialog while the activity is busy
	 */
	private void showProgressDialog() {
		// Removing before posting keeps one pending start. The spinner and mIsWorking change when
		// the runnable runs on the UI thread, not at this call.
		mHandler.removeCallbacks(mStartProgressRunnable);
		mHandler.post(mStartProgressRunnable);
	}
	/**
	 * mIsWorking is set only when the progress bar exists, so a layout without main_progress never
	 * blocks navigation.
	 */
	private final class StartProgressRunnable implements Runnable {
		@Override
		public void run() {
			try {
				if (mMainProgress != null) {
					mMainProgress.setVisibility(View.VISIBLE);
					mIsWorking = true;
				}
			} catch (Exception e) {
				LogUtils.warning(CLASS_TAG, "Error posting runnable to add Progress Dialog: ", e);
			}
		}
	}
	
	/**
	 * dismissProgressDialog: stop showing touch panel with spinning progress dialog
	 */
	private void dismissProgressDialog() {
		// A start that has not run yet is removed, so a load that ends quickly never shows the
		// spinner after it was dismissed. Exactly one stop is then queued.
		mHandler.removeCallbacks(mStartProgressRunnable);
		mHandler.removeCallbacks(mStopProgressRunnable);
		mHandler.post(mStopProgressRunnable);
	}
	/**
	 * Hides the bar and clears mIsWorking, which re-enables sport switching and the arrows.
	 */
	private final class StopProgressRunnable implements Runnable {
		@Override
		public void run() {
			try {
				if (mMainProgress != null) {
					mMainProgress.setVisibility(View.GONE);
					mIsWorking = false;
				}
			} catch (Exception e) {
				LogUtils.warning(CLASS_TAG, "Error posting runnable to add Progress Dialog: ", e);
			}
		}
	}

	
	/**
	 * loadMoreNews:  add headline view with loading status text, load
	 * news headlines from separate thread and then present to UI on
	 * UI thread.  
	 */
	private void loadMoreNews() {		
		// The footer text is swapped for its spinner first. After the worker's download, the UI
		// thread adds the batch to the cache, removes the footer and lets updateNews refresh the
		// adapter. The footer is added only by setMoreNewsFooter from populateNews, so each built
		// list can load one extra batch.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					TextView text = (TextView) mNewsFooterView.findViewById(R.id.news_footer);
					ProgressBar progress = (ProgressBar) mNewsFooterView.findViewById(R.id.news_progress);
					text.setVisibility(TextView.GONE);
					progress.setVisibility(ProgressBar.VISIBLE);
				} catch (Exception e) {
					LogUtils.warning(CLASS_TAG, "Error changing news footer", e);
				}
			}
		});
		
		Thread loadMoreNews = new Thread() {
			@Override
			public void run() {
				try {
					final ArrayList<CollegeHeadline> list = mHeadlineCache.getMoreHeadlines(mCurrentAppState.sport, mCurrentAppState.confId());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								mHeadlineCache.addToHeadlineList(list, mCurrentAppState.sport, mCurrentAppState.confId());
								mNewsListView.removeFooterView(mNewsFooterView);
								updateNews();
							} catch (Exception e) {
								LogUtils.warning(CLASS_TAG, "Error removing news footer", e);
							}
						}
					});
				} catch (Exception e) {
					LogUtils.warning(CLASS_TAG, "Error loading more news", e);
				}
			}
		};
		loadMoreNews.start();
	}
		
	private void setTimeZoneFooter(ListView list) {
		try {
			// Four or more z letters make SimpleDateFormat print the full zone name, so the footer
			// names the device's time zone in long form.
			View footerView = mInflater.inflate(R.layout.timezone_footer, null);
			TextView t = (TextView) footerView.findViewById(R.id.timezone_footer_text);
			// full time zone name of the device
			SimpleDateFormat format = new SimpleDateFormat("zzzzzzzz");
			String text = "* All Times Displayed in " + format.format(new Date());
			t.setText(text);
			list.addFooterView(footerView);
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error setting time zone footer", e);
		}
	}
	
	private void setMoreNewsFooter(ListView list) {
		try {
			mNewsFooterView = mInflater.inflate(R.layout.news_footer, null);
			list.addFooterView(mNewsFooterView);
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error setting more New footer", e);
		}
	}

	/**
	 * With withSportsStatus the message is followed by getSportStatusData. A schedule page, for
	 * example, reads "Schedules Are Not Available for :", then a new line with sport, short
	 * conference name and week name joined by " - ".
	 */
	private void setErrorFooter(ListView list, String message, boolean withSportsStatus, boolean withWeek) {
		try {
			View errorFooterView = mInflater.inflate(R.layout.error_footer, null);
			TextView tv = (TextView) errorFooterView.findViewById(R.id.error_footer_text);
			
			if (withSportsStatus) {
				tv.setText(message + getSportStatusData(withWeek));
			} else {
				tv.setText(message);
			}
			
			list.addFooterView(errorFooterView);
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error setting time zone footer", e);
		}
	}
	
	/**
	 * Any sport other than 1 is labelled Basketball. The week name is added only when withWeek is
	 * true.
	 */
	private String getSportStatusData(boolean withWeek) {
		String sportName = (mCurrentAppState.sport == 1) ? "Football" : "Basketball";
		String conference = mCurrentAppState.conference.shortName();
		String week = CollegeDataManager.getWeekName(mCurrentAppState.week, mCurrentAppState.sport);
		StringBuilder status = new StringBuilder();
		
		status.append(" for :\n");
		status.append(sportName);
		status.append(" - ");
		status.append(conference);
		if (withWeek) {
			status.append(" - ");
			status.append(week);
		}
		
		return status.toString();
	}
	
	/**
	 * Both lookups run and the current sport picks one. If that lookup returns null, the current
	 * conference is kept.
	 */
	private Conference getDefaultConference() {
		Conference fb = Conference.findById(mDefaultConfId_FB, Sports.FOOTBALL.id());
		Conference bb = Conference.findById(mDefaultConfId_BB, Sports.BASKETBALL.id());
		
		Conference toReturn = (mCurrentAppState.sport == 1) ? fb : bb;
		if (toReturn == null) {
			toReturn = mCurrentAppState.conference;
		}

		return toReturn;
	}
	
	private void startupDialogs() {
		// On a worker thread it checks the server_message_url resource for a message. The launch
		// counts toward the rating prompt only when no server message was shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerMessageManager smManager = new ServerMessageManager(mMainContext);

				boolean messageShown = smManager.checkMessages(getResources().getString(R.string.server_message_url));
				LogUtils.debug(CLASS_TAG, "Server Message Shown? "+ messageShown);

				if (!messageShown) {
					RatingPrompter.countAppLaunch(mMainContext);
				}
			}
		}).start();
	}


	/***
	 * UpdateRunnable
	 * 
	 *      This runnable calls the updateAll method, which reschedules
	 *   this runnable while the content is visible.
	 *   
	 */
	private final class UpdateRunnable implements Runnable {
		@Override
		public void run() {
			updateAll();
		}
	}
	
	
	/**
	 * AppState:  private class that handles the app's state including
	 * what conference, week, sport and page is showing.  This state
	 * object can be loaded or stored on the retain non config method
	 * of the activity.
	 */
	private class AppState {
		/**
		 * Page codes stored in the state string. SPLASH is the default and makes
		 * determineInitialPage start the splash.
		 */
		private static final int SCORES = 11;
		private static final int NEWS = 22;
		private static final int SCHEDULES = 33;
		private static final int SPLASH = 44;
		private static final int NEWS_DETAIL = 55;
		private static final String DELIM = "&";
		
		/**
		 * Defaults are TOP25, week 1, football and the splash page, and determineInitialPage
		 * treats them as having no saved page.
		 */
		public Conference conference = Conference.TOP25;
		public int week = 1;
		public int sport = Sports.FOOTBALL.id();
		public int page = SPLASH;
		
		/**
		 * The id depends on the sport, so the same conference yields a different id after the
		 * sport changes.
		 */
		public String confId() {
			return conference.id(sport);
		}
		
		public AppState() {
		}
		
		/**
		 * Fields parse in the order sport, week, page, conference. A failure keeps the values
		 * already parsed and defaults for the rest; "2&5", for example, sets sport 2 and week 5
		 * and leaves page SPLASH and conference TOP25.
		 */
		public AppState(String stateString) {
			try {
				String[] parts = stateString.split(DELIM);
				sport = Integer.parseInt(parts[0]);
				week = Integer.parseInt(parts[1]);
				page = Integer.parseInt(parts[2]);
				conference = Conference.findById(parts[3], sport);
			} catch (Exception e) {
				LogUtils.warning(CLASS_TAG, "Error parsing AppState String: "+ stateString, e);
			}
		}
		
		/**
		 * Writes the conference id for the current sport, which matches the constructor's findById
		 * call with the same sport.
		 */
		public String toString() {
			return String.valueOf(sport) + DELIM +
				String.valueOf(week) + DELIM +
				String.valueOf(page) + DELIM +
				conference.id(sport);
		}
		
		/**
		 * The two-argument form below leaves week unchanged, so scores and news keep the last
		 * schedule week.
		 */
		public void setState(int week, int page, Conference conference) {
			this.conference = conference;
			this.week = week;
			this.page = page;
		}
		
		public void setState(int page, Conference conference) {
			this.conference = conference;
			this.page = page;			
		}
	}
		
	
	/**
	 * A subclass whose accept does nothing and whose deny shows the checker's dialog. It is
	 * created in SplashLoader.doInBackground and destroyed in onDestroy.
	 */
	public class LicenseChecker extends LordeRiaChecker {
		public LicenseChecker(Activity activityContext) {
			super(activityContext);
		}

		@Override
		public void accept() {
		}

		/**
		 * The licence answer may come on the splash's worker thread, and the dialog needs the UI
		 * thread.
		 */
		@Override
		public void deny() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			});
		}
	}
		
		
	/**
	 * SplashLoader
	 * 
	 *   Splash screen loader for loading data and resources in the background
	 *   while the splash screen is seen by the user.
	 */
	private class SplashLoader extends SplashPageLoader {
		
		SplashLoader(Activity activity, long sleepTime) {
			super(activity, sleepTime);
		}

		@Override
		protected void loadSplashImage() {
			// The null check covers a layout without splash_image.
			if (mSplashImage != null) {
				mSplashImage.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void doInBackground() {
			// Downloads headlines for the default conference of the current sport when they are
			// due, so the first news page and the headline ticker have data. It then creates the
			// license checker and, for a licensed build, checks with an interval of 604800000 ms,
			// which is 7 × 24 × 3600 × 1000.
			final String confId = (mCurrentAppState.sport == Sports.FOOTBALL.id()) ? mDefaultConfId_FB : mDefaultConfId_BB;

			if (mHeadlineCache != null) {
				if (mHeadlineCache.shouldUpdateNews(mCurrentAppState.sport, confId)) {
					mHeadlineCache.updateHeadlines(mCurrentAppState.sport, confId);
				}
			}

			mLicenseChecker = new LicenseChecker(mMainContext);
			if (mLicenseChecker.isLicensedVersion()) {
				// check the license once a week
				mLicenseChecker.checkLicense(604800000L);
			}
		}

		@Override
		protected void onCompletion() {
			// startupDialogs runs only while the activity is not finishing.
			if (!isFinishing()) {
				
				startupDialogs();
			}
		}

		@Override
		protected void removeSplashImage() {
			// Loads the default news page without animation, then hides the splash image. It does
			// neither once the activity is finishing.
			if (!isFinishing()) {
				populateNews(getDefaultConference(), null);
				if (mSplashImage != null) {
					mSplashImage.setVisibility(View.GONE);
				}
			}
		}
	}

}
