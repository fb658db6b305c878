/*
 * Defines the two supported sports, each with a display name and an integer id, and builds a
 * static list and an id map once, in declaration order. SportsListPreference shows the sports
 * through SportAdapter in a dialog. A tapped sport's id is saved as an int under SPORT_PREF_KEY
 * via PrefUtils, and its name is written into the summary. Conference compares sport ids against
 * FOOTBALL's id to choose its per-sport data.
 */
package com.college.ScoreBoardUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public enum Sports {

	/**
	 * The ids 1 and 2 are the values PrefUtils stores and findById resolves; any other value gives
	 * null from findById.
	 */
	FOOTBALL("Football", 1),
	BASKETBALL("Basketball", 2);
	
	/* Default sport key (defaults to football) */
	public static final String SPORT_PREF_KEY = "def_sport_id";

	/* Get the name to display to the user */
	public String description() { return this.NAME; }
	
	/* Unique integer for each supported sport */
	public int id() { return this.ID; }
	
	private final String NAME;
	private final int ID;
	
	private static final ArrayList<Sports> LIST = new ArrayList<Sports>();
	private static final Map<Integer, Sports> MAP = new HashMap<Integer, Sports>();
	
	static {
		// LIST keeps declaration order, so dialog row 0 is FOOTBALL and row 1 is BASKETBALL.
		for (Sports c : EnumSet.allOf(Sports.class)) {
			LIST.add(c);
			MAP.put(c.id(), c);
		}
	}

	Sports(String name, int id)
	{
		this.NAME = name;
		this.ID = id;
	}
	
	public static Sports findById(int id) { return MAP.get(id); }
	
	public static class SportsListPreference extends ListPreference {
		private static final String CLASS_TAG = "SportsListPreference";
		
		private Context mListContext;
		private static final String mPrefTitle = "Select a Sport";
		private static final String mPrefBody = "Select the sport you\u2019d like to follow\nCurrently: ";

		public SportsListPreference(Context context) {
			super(context);

			mListContext = context;
			initializeView();
		}

		@Override
		protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

			// getIcon passes the 50 through AppUtils.toDip before resizing.
			builder.setIcon(getIcon(50));
			builder.setTitle(mPrefTitle);
			// super is not called, so the adapter alone supplies the rows and handles the taps;
			// the positive button is cleared.
			builder.setPositiveButton(null, null);
			SportAdapter adapter = new SportAdapter(mListContext) {
				@Override
				public void onClick(Sports s) {
					setNewSport(s);
				}
			};
			builder.setAdapter(adapter, adapter);
		}

		/* Set strings */
		private void initializeView()
		{
			// A missing value falls back to FOOTBALL's id 1, so on first run the summary ends with
			// "Football".
			int sportId = PrefUtils.getInt(mListContext,
					SPORT_PREF_KEY,
					Sports.FOOTBALL.id());
			setTitle(mPrefTitle);
			setSummary(mPrefBody + findSportName(sportId));
		}

		/* Get display sport name */
		private String findSportName(int id) {
			// Expects id 1 or 2.
			return Sports.findById(id).description();
		}

		final void setNewSport(Sports s) {
			// Save the sport ID to shared prefs
			int sportId = s.id();
			// The value is saved here, at the moment of the tap. No key is set on this preference,
			// so persistence happens only through this call.
			PrefUtils.saveInt(mListContext, SPORT_PREF_KEY, sportId);

			// Set the preference summary
			setSummary(mPrefBody + findSportName(sportId));
		}

		// Returns a resized header icon
		private Drawable getIcon(int dimension) {
			final int dim = AppUtils.toDip(dimension, mListContext);
			Bitmap bm = null;
			BitmapDrawable icon = null;
			try {
				bm = GraphicUtils.load(R.drawable.header_logo, mListContext);
				bm = GraphicUtils.resize(bm, dim, dim);
				// Any exception leaves the icon null and is only logged.
				icon = new BitmapDrawable(bm);
			} catch (Exception e) {
				LogUtils.warning(CLASS_TAG, "Error loading bitmap for dialog icon", e);
			}
			return icon;
		}
	}
	
	/**
	 * Reads the static LIST directly rather than the ArrayAdapter's own storage, which is why
	 * getCount is overridden.
	 */
	public abstract static class SportAdapter extends ArrayAdapter<Sports> implements DialogInterface.OnClickListener {
		private final Context mAdapterContext;

		public SportAdapter(Context context) {
			super(context, R.layout.conference_list_row);
			mAdapterContext = context;
		}

		@Override
		public int getCount() {
			return LIST.size();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;

			if (v == null) {
				v = LayoutInflater.from(mAdapterContext).inflate(R.layout.conference_list_row, null);

				holder = new ViewHolder();

				holder.title = (TextView) v.findViewById(R.id.conference_list_title);
				
				holder.text = (TextView) v.findViewById(R.id.conference_list_message);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			if (position < LIST.size()) {
				Sports current = LIST.get(position);

				holder.text.setText(current.description());

				// Reuses the conference row layout and hides its header on every bind, because
				// sports have no grouping.
				holder.title.setVisibility(View.GONE);
			}

			return v;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the row position and indexes LIST directly.
			onClick(LIST.get(which));
		}

		public abstract void onClick(Sports c);
	}
	
	private static class ViewHolder {
		TextView title;
		TextView text;
	}
}
