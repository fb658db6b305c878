/*
 * Binds a list of college basketball games to list rows, one row per game, showing team names,
 * logos, half and overtime points, totals, the game phase and, while a game is in progress, its
 * last play. getView inflates a row only when no recycled view is offered, caches its child views
 * in a ViewHolder stored as the row's tag, then clears and refills them for the game at that
 * position. setItems replaces the backing list on the UI thread and notifies the adapter, after
 * which getCount and getView read the new list. Tapping a row's click area builds a plain-text
 * game summary and opens a share chooser.
 */
package com.BravoTor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalriZo.LogUtils;
import com.college.Objects.CollegeGame;
import com.college.ScoreBoard.R;
import com.college.ScoreBoardUtils.CollegeDataManager;
import com.college.ScoreBoardUtils.ViewManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BasketballScoresAdapter extends ArrayAdapter<CollegeGame>{

	/**
	 * Tag passed to LogUtils for this adapter's debug messages.
	 */
	private final static String CLASS_TAG = "BasketballScoresAdapter";
	
	private final Context mContext;
	private ArrayList<CollegeGame> mGames;
	private final int mResId;
	/**
	 * Formats the date in the share subject, e.g. "Sat,  Mar 5" with two spaces after the comma,
	 * using the default locale.
	 */
	private final SimpleDateFormat sdfDate; 

	public BasketballScoresAdapter(Context context, int textViewResourceId, ArrayList<CollegeGame> games) {
		super(context, textViewResourceId, games);
		this.mContext = context;
		this.mGames = games;
		this.sdfDate = new SimpleDateFormat("EEE,  MMM d");
		this.mResId = textViewResourceId;
	}
	
	/**
	 * Counts from mGames rather than the list given to the base adapter, so a list swapped in by
	 * setItems is what the list view sees.
	 */
	public int getCount() {
		return mGames.size();
	}
	
	/**
	 * A null activity or list is ignored; otherwise the field swap and the notify run together on
	 * the UI thread, the thread that draws the list.
	 */
	public void setItems (Activity activity, final ArrayList<CollegeGame> games) {
		if (activity != null  &&  games != null) {
			activity.runOnUiThread(new Runnable() {
			   public void run() {
				   mGames = games;
				   notifyDataSetChanged();
			   }
			});
		}
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);

			// Inflated with no parent, so the list view supplies the row's layout parameters
			// instead of those on the layout's root.
			convertView = inflater.inflate(mResId, null);

			holder = new ViewHolder();
			holder.team1 = (TextView) convertView.findViewById(R.id.team1);
			holder.team2 = (TextView) convertView.findViewById(R.id.team2);
			holder.team1_logo = (ImageView) convertView.findViewById(R.id.scores_team1_logo);
			holder.team2_logo = (ImageView) convertView.findViewById(R.id.scores_team2_logo);
			holder.team1H1 = (TextView) convertView.findViewById(R.id.team1H1);
			holder.team2H1 = (TextView) convertView.findViewById(R.id.team2H1);
			holder.team1H2 = (TextView) convertView.findViewById(R.id.team1H2);
			holder.team2H2 = (TextView) convertView.findViewById(R.id.team2H2);
			holder.team1OT = (TextView) convertView.findViewById(R.id.team1OT);
			holder.team2OT = (TextView) convertView.findViewById(R.id.team2OT);
			holder.gameLeader1 = (TextView) convertView.findViewById(R.id.gameLeader1);
			holder.team1score = (TextView) convertView.findViewById(R.id.team1score);
			holder.team2score = (TextView) convertView.findViewById(R.id.team2score);
			holder.phase = (TextView) convertView.findViewById(R.id.phase);
			
			holder.clickArea = (LinearLayout) convertView.findViewById(R.id.clickArea);
			
			// Recycled rows read the holder back from this tag and skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position past the current list's end returns the row without rebinding it.
		if (mGames == null  ||  mGames.size() <= position) {
			return convertView;
		}
		
		CollegeGame game = mGames.get(position);
		
		if (game == null) {
			return convertView;
		}

		// Must run before the switch. The first half and halftime never set second-half or overtime
		// text, so a recycled row would otherwise keep the previous game's values.
		clearHolder(holder);
		// The listener is attached again on every bind so that a recycled row shares the game it
		// now shows, not the one it showed before.
		setClickListener(holder, game);
		
		// Any other phase shows overtime points and falls through to show the second half too
		switch (game.gamePhase) {
			case CollegeDataManager.PHASE_QUARTER_1:
			case CollegeDataManager.PHASE_HALFTIME: {
				break;
			}
			// The default branch must stay above the second half's case so its fall-through also fills
			// the second half.
			default: {
				holder.team2OT.setText(game.homePointOt);
				holder.team1OT.setText(game.visitorPointOt);
			}
			// The second half's phase (PHASE_QUARTER_2) shows it but leaves overtime blank.
			case CollegeDataManager.PHASE_QUARTER_2: {
				holder.team2H2.setText(game.homePointQ2);
				holder.team1H2.setText(game.visitorPointQ2);
				break;
			}
		}

		// Visitor values always go to the team1 views and home values to the team2 views; quarter
		// 1 and quarter 2 fields fill the first and second half columns.
		holder.team2H1.setText(game.homePointQ1);
		holder.team1H1.setText(game.visitorPointQ1);
		holder.team2score.setText(game.homePointTotal);
		holder.team1score.setText(game.visitorPointTotal);
		holder.team2.setText(game.homeNameRankHtml);
		holder.team1.setText(game.visitingNameRankHtml);

		// Phase text is not reset by clearHolder, so it must be set on every bind, as here.
		holder.phase.setText(CollegeDataManager.getGamePhaseTextMedium(game, 2));
		
		if (game.isGameInProgress) {
			holder.gameLeader1.setText(game.lastPlay);
		} else {
			holder.gameLeader1.setText("");
		}
		
		holder.team1_logo.setImageResource(ViewManager.getImageResForLogo(mContext, game.visitingTeamCollegeId));
		holder.team2_logo.setImageResource(ViewManager.getImageResForLogo(mContext, game.homeTeamCollegeId));
		
		return convertView;
	}
	
	private void clearHolder(ViewHolder holder) {
		holder.team2OT.setText("");
		holder.team1OT.setText("");
		holder.team2H1.setText("");
		holder.team1H1.setText("");
		holder.team2H2.setText("");
		holder.team1H2.setText("");
		holder.gameLeader1.setText("");
		holder.team2score.setText("");
		holder.team1score.setText("");
		holder.team2.setText("");
		holder.team1.setText("");
	}
	
	/**
	 * Builds the subject and body only when tapped, so they reflect the game's fields at that
	 * moment.
	 */
	private void setClickListener(ViewHolder holder, final CollegeGame game) {
		holder.clickArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Date gameDate = null;
				
				try {
					// A date that fails to parse leaves gameDate null and the subject drops its
					// date part, e.g. "A vs B" instead of "A vs B on Sat,  Mar 5".
					gameDate = CollegeDataManager.getGameDate(game);
				} catch (ParseException pe) {
					LogUtils.debug(CLASS_TAG, "Error parsing date for click listener");
				}
				
				StringBuilder subject = new StringBuilder();
				subject.append(game.visitingTeamName).append(" vs ").append(game.homeTeamName);
				if (gameDate != null) {
					subject.append(" on ").append(sdfDate.format(gameDate));
				}
				
				StringBuilder body = new StringBuilder();
				body.append("- College Basketball Scoreboard -\n\n");
				body.append(subject.toString()).append("\n");
				// An empty total string is written as 0 so the body never shows a bare colon.
				body.append(game.visitingTeamAbbr).append(" : ").append((game.visitorPointTotal.length() == 0 ? 0 : game.visitorPointTotal)).append("\n");
				body.append(game.homeTeamAbbr).append(" : ").append((game.homePointTotal.length() == 0 ? 0 : game.homePointTotal)).append("\n");
				body.append(CollegeDataManager.getGamePhaseTextMedium(game, 2)).append("\n\n");

				body.append("Sent using the College Basketball Scoreboard App. ").append("Check it out!\n\n");
				
				// Two boolean resources choose which store link is appended; the first flag wins
				// if both are set, and with neither set the body ends with no link.
				boolean android_linked = mContext.getResources().getBoolean(R.bool.linkedToAndroidMarket);
				boolean amazon_linked = mContext.getResources().getBoolean(R.bool.linkedToAmazonMarket);
				String packageName = mContext.getPackageName();
				
				if (android_linked) {
					body.append("http://market.android.com/search?q=pname:<packagename>".replace("<packagename>", packageName));
				} else if (amazon_linked) { 
					body.append("http://www.amazon.com/gp/mas/dl/android?p=<packagename>".replace("<packagename>", packageName));
				}

				// A text/plain send intent carries the subject and body; wrapping it in a chooser
				// lets the user pick the app every time.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
				i.putExtra(Intent.EXTRA_TEXT, body.toString());
				i.setType("text/plain");
				mContext.startActivity(Intent.createChooser(i, "Share This Game"));
			}
		});
	}
	
	private Drawable getImageDrawable(String id) {
		Drawable img = null;
		
		try {
			img = mContext.getResources().getDrawable(ViewManager.getImageResForLogo(mContext, id));
			img.setBounds(0, 0, 32, 32);
		} catch (Exception e) {
			LogUtils.debug(CLASS_TAG, "######### Error pulling Drawable from the Resources.");
		}

		return img;
	}

	/**
	 * Holds a row's child views so binding skips lookups; team1 views show the visitor and team2
	 * views the home team, with H1, H2 and OT for the first half, second half and overtime.
	 */
	static class ViewHolder 
	{
		TextView team1;
		TextView team2;
		ImageView team1_logo;
		ImageView team2_logo;
		TextView team1H1;
		TextView team2H1;
		TextView team1H2;
		TextView team2H2;
		TextView team1OT;
		TextView team2OT;
		TextView gameLeader1;
		TextView team1score;
		TextView team2score;
		TextView phase;
		
		LinearLayout clickArea;
	}
}
