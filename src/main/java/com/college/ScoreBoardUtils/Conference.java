/*
 * Defines the conference catalogue for football and basketball. Each constant carries a full name,
 * a short name, a football id, a basketball id, a major flag, and one flag for each sport it
 * appears in. A static initializer indexes the constants into per-sport id maps, name maps and
 * ordered lists. Every sport-dependent method uses the football structure when the sport id equals
 * FOOTBALL's and the basketball one otherwise. ConfAdapter renders a sport's list as dialog rows
 * with division headers, and ConferenceListPreference uses it to store the chosen conference id
 * under a per-sport key and show that conference's name in its summary.
 */
package com.college.ScoreBoardUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JalriZo.AppUtils;
import com.JalriZo.GraphicUtils;
import com.JalriZo.LogUtils;
import com.JalriZo.PrefUtils;
import com.college.ScoreBoard.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Constructor arguments are, in order: full name, short name, football id, basketball id, major
 * flag, in-football flag, in-basketball flag. The ids are strings because they serve both as map
 * keys and as stored preference values.
 */
public enum Conference {
	/**
	 * TOP25 is the default selection for both sports. Being first and major, it heads both ordered
	 * lists.
	 */
	TOP25("Top 25", "Top 25", "9999", "9999", true, true, true),
	  
	/**
	 * A constant whose football flag is false is left out of FB_LIST and FB_ID_MAP, so its
	 * football id is never reached through them.
	 */
	AMEAST("America East", "Am. East", "x1", "99", false, false, true),
	A10("Atlantic 10 (A-10)", "A-10", "x2", "101", false, false, true),

	ACC("Atlantic Coast (ACC)", "ACC", "1", "6", true, true, true),

	ASUN("Atlantic Sun", "Atl. Sun", "x3", "107", false, false, true),
	BIG12("Big 12", "Big 12", "71", "103", true, true, true),
	BIGEAST("Big East", "Big East", "2", "102", true, true, true),

	BIGSKY("Big Sky", "Big Sky", "13", "15", false, true, true),
	BIGSOUTH("Big South", "Big South", "92", "16", false, true, true),
	BIG10("Big Ten", "Big Ten", "4", "3", true, true, true),
	BIGWEST("Big West", "Big West", "x4", "8", false, false, true),

	COLONIAL("Colonial Athletic  (CAA)", "CAA", "98", "17", false, true, true),

	USA("Conference USA", "C. USA", "72", "1", true, true, true),

	GREATWEST("Great West", "G. West", "96", "35", false, true, true),

	HORIZON("Horizon", "Horizon", "x8", "34", false, false, true),

	/**
	 * Its basketball flag is false, so this constant is absent from BB_LIST and BB_ID_MAP.
	 */
	IDEPENDENT("Independent (FBS)", "Indp.", "11", "x1", true, true, false),
	IVY("Ivy League", "Ivy", "15", "18", false, true, true),

	MAAC("Metro Atlantic  (MAAC)", "MAAC", "x5", "19", false, false, true),

	MAC("Mid-American  (MAC)", "MAC", "6", "20", true, true, true),
	MEAC("Mid-Eastern Athletic", "MEAC", "17", "31", false, true, true),
	MVALLEY("Missouri Valley", "M. Valley", "14", "21", false, true, true),

	MWC("Mountain West  (MWC)", "MWC", "87", "112", true, true, true),

	NORTHEAST("Northeast", "NEC", "73", "32", false, true, true),

	OHIOVALLEY("Ohio Valley (OVC)", "OVC", "18", "23", false, true, true),

	PAC12("Pacific-12  (PAC 12)", "PAC 12", "7", "2", true, true, true),
	PATRIOT("Patriot League", "Patriot", "19", "24", false, true, true),
	PIONEER("Pioneer League", "Pioneer", "20", "x2", false, true, false),

	SEC("Southeastern  (SEC)", "SEC", "8", "10", true, true, true),
	SOUTHLAND("Southern", "SoCon", "21", "29", false, true, true),
	SOUTHERN("Southland", "SLC", "22", "28", false, true, true),

	SWAC("Southwestern Athl.  (SWAC)", "SWAC", "23", "105", false, true, true),
	SUMMIT("Summit League", "Summit", "x6", "194", false, false, true),
	SUNBELT("Sun Belt", "Sun Belt", "90", "5", true, true, true),

	WAC("Western Athletic  (WAC)", "WAC", "10", "111", true, true, true),
	WCC("West Coast  (WCC)", "WCC", "x7", "110", false, false, true);

	/**
	 * Keyed by the sport-specific id. If two constants shared an id, the later one in declaration
	 * order would replace the earlier.
	 */
	private static final Map<String, Conference> FB_ID_MAP = new HashMap<String, Conference>();
	private static final Map<String, Conference> BB_ID_MAP = new HashMap<String, Conference>();
	/**
	 * The name maps hold every constant regardless of sport flags.
	 */
	private static final Map<String, Conference> FULL_NAME_MAP = new HashMap<String, Conference>();
	private static final Map<String, Conference> SHORT_NAME_MAP = new HashMap<String, Conference>();

	/**
	 * FB_LIST holds the football conferences with all majors before all minors, each group in
	 * declaration order; BB_LIST holds the basketball ones in declaration order. Positions in
	 * these lists are the dialog row positions.
	 */
	private static final ArrayList<Conference> FB_LIST = new ArrayList<Conference>();
	private static final ArrayList<Conference> BB_LIST = new ArrayList<Conference>();

	private final String FULL_NAME;
	private final String SHORT_NAME;
	private final String FB_ID;
	private final String BB_ID;
	private final boolean IS_MAJOR;//Represents whether the conference is FBS (Div. I-A) in football
	private final boolean IS_FOOTBALL;
	private final boolean IS_BASKETBALL;

	static {
		// Enum statics initialize after all constants exist, and EnumSet.allOf iterates in
		// declaration order. The two temporary lists group majors ahead of minors without any
		// sorting.
		ArrayList<Conference> major_list = new ArrayList<Conference>();
		ArrayList<Conference>  minor_list = new ArrayList<Conference>();

		for (Conference c : EnumSet.allOf(Conference.class)) {
			if(c.IS_FOOTBALL)
			{
				// For example, the 13 football majors (TOP25 through WAC) fill major_list, and
				// BIGSKY is the first football minor. After the merge BIGSKY therefore sits at
				// FB_LIST index 13.
				FB_ID_MAP.put(c.id(Sports.FOOTBALL.id()), c);

				//Set up the lists
				if(c.IS_MAJOR) {
					major_list.add(c);
				} else {
					minor_list.add(c);
				}
			}
			
			if(c.IS_BASKETBALL)
			{
				BB_LIST.add(c);
				BB_ID_MAP.put(c.id(Sports.BASKETBALL.id()), c);
			}

			FULL_NAME_MAP.put(c.FULL_NAME, c);
			SHORT_NAME_MAP.put(c.SHORT_NAME, c);
		}

		//Finish list creation
		FB_LIST.addAll(major_list);
		FB_LIST.addAll(minor_list);
	}

	Conference(String fullName, String shortName, String footballId, String basketballId,
			boolean isMajor, boolean isFootball, boolean isBasketball) {
		FULL_NAME = fullName;
		SHORT_NAME = shortName;
		FB_ID = footballId;
		BB_ID = basketballId;
		IS_MAJOR = isMajor;
		IS_FOOTBALL = isFootball;
		IS_BASKETBALL = isBasketball;
	}

	/**
	 * The Full name (spelled out abbreviations)
	 * @return The full name
	 */
	public String fullName() { return this.FULL_NAME; }

	/**
	 * The conference name shortened for display
	 * @return The short name
	 */
	public String shortName() { return this.SHORT_NAME; }

	/**
	 * Any sport id other than FOOTBALL's, including an unknown one, yields the basketball id.
	 */
	public String id(int sportId) { return sportId == Sports.FOOTBALL.id() ? FB_ID : BB_ID; }

	/**
	 * Returns -1 when this constant is not in the chosen sport's list, e.g. AMEAST for football.
	 * BIGSKY gives 13 for football.
	 */
	public int index(int sportId) { return sportId == Sports.FOOTBALL.id() ? FB_LIST.indexOf(this) : BB_LIST.indexOf(this); }

	public int total(int sportId) { return sportId == Sports.FOOTBALL.id() ? FB_LIST.size() : BB_LIST.size(); }

	/**
	 * The index must lie in 0..total(sportId)-1, or ArrayList.get throws.
	 */
	public static Conference atIndex(int index, int sportId) { return sportId == Sports.FOOTBALL.id() ? FB_LIST.get(index) : BB_LIST.get(index); }

	/**
	 * Returns null when the id is not in the chosen sport's map.
	 */
	public static Conference findById(String id, int sportId) { return sportId == Sports.FOOTBALL.id() ? FB_ID_MAP.get(id) : BB_ID_MAP.get(id); }

	/**
	 * The full-name map is checked first, so a string present in both maps resolves by full name;
	 * null when neither map matches.
	 */
	public static Conference findByName(String name) {
		Conference conference = FULL_NAME_MAP.get(name);
		if (conference == null) {
			conference = SHORT_NAME_MAP.get(name);
		}

		return conference;
	}

	public boolean isMajor() { return IS_MAJOR; }

	/**
	 * Entries follow list order, so ids[i] is the id of atIndex(i, sportId). Any exception makes
	 * the result null.
	 */
	public static String[] getIdArray(int sportId) {
		String[] ids = null;
		try {
			ArrayList<Conference> list = (sportId == Sports.FOOTBALL.id() ? FB_LIST : BB_LIST);  
			ids = new String[list.size()];
			int index = 0;
			for (Conference c: list) {
				ids[index] = (sportId == Sports.FOOTBALL.id() ? c.FB_ID : c.BB_ID);  
				index++;
			}
		} catch (Exception e) {
			ids = null;
		}

		return ids;
	}

	/**
	 * Get the fully spelled conference name
	 */
	@Override
	public String toString() {
		return this.FULL_NAME;
	}

	/**
	 * Subclasses supply onClick(Conference). The adapter is also the dialog's click listener and
	 * turns the clicked position into that list's conference. getCount and getView read the shared
	 * static list rather than the ArrayAdapter's own storage.
	 */
	public abstract static class ConfAdapter extends ArrayAdapter<Conference>
	implements DialogInterface.OnClickListener {
		private final Context mContext;
		private final boolean mIsFootball;
		private final ArrayList<Conference> mList;

		public ConfAdapter(Context context, int sportId) {
			super(context, R.layout.conference_list_row);

			mContext = context;
			mIsFootball = (sportId == Sports.FOOTBALL.id());
			// Refers to the shared static list, so row positions match atIndex for the same sport.
			mList = (mIsFootball ? FB_LIST : BB_LIST);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;

			// A row is inflated once and then recycled; its tag holds the two TextViews so later
			// binds skip the view lookups.
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.conference_list_row, null);

				holder = new ViewHolder();

				holder.title = (TextView) v.findViewById(R.id.conference_list_title);
				
				holder.text = (TextView) v.findViewById(R.id.conference_list_message);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			if (position < mList.size()) {
				// At position 0 the previous entry is the row itself, so majorShift is false
				// there. The position == 0 test is what shows the first header.
				Conference previous = mList.get(Math.max(position - 1, 0));
				Conference current = mList.get(position);

				holder.text.setText(current.fullName());

				// XOR is true only where major turns into minor or back. In FB_LIST that happens
				// at position 13, where the FCS header appears.
				boolean majorShift = (current.isMajor() ^ previous.isMajor());

				// Basketball rows never show a header. Visibility is set on every bind because
				// recycled rows keep their old state.
				if (mIsFootball && (position == 0 || majorShift)) {
					holder.title.setVisibility(View.VISIBLE);
					if (current.isMajor()) {
						holder.title.setText("FBS (Div. I-A)");
					} else {
						holder.title.setText("FCS (Div. I-AA)");
					}
				} else {
					holder.title.setVisibility(View.GONE);
				}
			}

			return v;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the clicked row position, which matches the list index.
			onClick(mList.get(which));
		}

		public abstract void onClick(Conference c);
	}

	private static class ViewHolder {
		TextView title;
		TextView text;
	}

	public static class ConferenceListPreference extends ListPreference {
		
		private static final String CLASS_TAG = "ConferenceListPreference";
		
		private SharedPreferences prefs;
		private SharedPreferences.Editor editor;
		private Context mListContext;
		/**
		 * Defaults to football until the constructor overwrites it, before initializeView reads
		 * it.
		 */
		private int mSportId = Sports.FOOTBALL.id();

		private static final String mFB_PrefTitle = "Default Conference";
		private static final String mBB_PrefTitle = "Default Conference";
		
		private static final String mPrefBody = "Changes the tab defaults and the order of games shown in the live ticker\nCurrent:  ";

		public ConferenceListPreference(Context context, int sportId) {
			super(context);

			mListContext = context;
			mSportId = sportId;
			initializeView();
		}

		@Override
		protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
			
			// super is not called, so ListPreference's own entries are not used; the adapter
			// supplies the rows and receives the taps. Clearing the positive button leaves no
			// confirm step.
			builder.setIcon(getHeaderIcon());
			builder.setPositiveButton(null, null);
			ConfAdapter adapter = new ConfAdapter(mListContext, mSportId) {
				@Override
				public void onClick(Conference c) {
					setNewConference(c);
				}
			};
			builder.setAdapter(adapter, adapter);
		}

		/* Set strings */
		private void initializeView()
		{
			// Reads the stored id under this sport's key and falls back to TOP25's id for that
			// sport, which is "9999" for either sport.
			String confId = PrefUtils.getString(mListContext,
					makeKey(),
					Conference.TOP25.id(mSportId));
			if(mSportId == Sports.FOOTBALL.id())
				setTitle(mFB_PrefTitle);
			else
				setTitle(mBB_PrefTitle);
			
			// setKey binds the preference to the same per-sport key that PrefUtils reads and
			// writes here.
			setDefaultValue(Conference.TOP25.id(mSportId));
			setKey(makeKey());
			setSummary(mPrefBody + getConfName(confId));
		}

		/* Get display conference name */
		private String getConfName(String id) {
			// Expects an id that is present in the sport's map; the TOP25 default satisfies this.
			return Conference.findById(id, mSportId).fullName();
		}

		final void setNewConference(Conference conf) {
			// Save the conference ID to shared prefs
			String confId = conf.id(mSportId);
			// Saves the id at once on a tap and rebuilds the summary the same way initializeView
			// does.
			PrefUtils.saveString(mListContext, makeKey(), confId);

			// Set the preference summary
			setSummary(mPrefBody + getConfName(confId));
		}

		private String makeKey() {
			// Any non-football sport id maps to the basketball key.
			return (mSportId == Sports.FOOTBALL.id() ? FOOTBALL_PREF_KEY : BASKETBALL_PREF_KEY);
		}
		
		/* Returns a resized header icon */
		private Drawable getHeaderIcon() {
			// The 50 is passed through AppUtils.toDip, and the result is used as both the width
			// and the height of the resized logo.
			final int dim = AppUtils.toDip(50, mListContext);
			
			Bitmap bm = null;
			BitmapDrawable icon = null;
			try {
				bm = GraphicUtils.load(R.drawable.header_logo, mListContext);
				bm = GraphicUtils.resize(bm, dim, dim);
				// On any load or resize exception the icon stays null and the error is only
				// logged, so the dialog gets a null icon.
				icon = new BitmapDrawable(bm);
			} catch (Exception e) {
				LogUtils.warning(CLASS_TAG, "Error loading bitmap for dialog icon", e);
			}
			
			return icon;
		}
	}
	
	/* Preference key strings used to set conference defaults */
	public static final String FOOTBALL_PREF_KEY = "default_fb_conf";
	/**
	 * The two sports use separate keys, so each sport keeps its own default conference.
	 */
	public static final String BASKETBALL_PREF_KEY = "default_bb_conf";
}
