/*
 * Binds a list of scheduled college games to list rows, grouping consecutive entries under a date
 * header that is shown only on the first row and where an entry's day differs from the one above
 * it. The same holder pattern as the scores list is used: a row is inflated only when no recycled
 * view is offered, its child views are cached in a ViewHolder tag, and every bind resets
 * visibility and text. Each row may show an event title, a RECAP or PREVIEW label, team names and
 * logos, and either final scores or season records. setItems replaces the backing list on the UI
 * thread and notifies the adapter.
 */
package com.BravoTor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalriZo.LogUtils;
import com.college.Objects.CollegeSchedule;
import com.college.ScoreBoard.R;
import com.college.ScoreBoardUtils.CollegeDataManager;
import com.college.ScoreBoardUtils.ViewManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CollegeScheduleAdapter extends ArrayAdapter<CollegeSchedule>{

	/**
	 * Tag passed to LogUtils when a header date cannot be formatted.
	 */
	private final static String CLASS_TAG = "Schedules Adapter";

	private final Context mContext;
	private ArrayList<CollegeSchedule> mSchedules;
	private final int mResId;
	/**
	 * Formats each date header, e.g. "Sat,  Mar 5", in the default locale.
	 */
	private final SimpleDateFormat sdfDate; 

	public CollegeScheduleAdapter(Context context, int textViewResourceId, ArrayList<CollegeSchedule> schedules) {
		super(context, textViewResourceId, schedules);
		this.mContext = context;
		this.mSchedules = schedules;
		this.mResId = textViewResourceId;
		this.sdfDate = new SimpleDateFormat("EEE,  MMM d");
	}
	
	/**
	 * Counts from mSchedules, the field setItems replaces, not from the base adapter's list.
	 */
	public int getCount() {
		return mSchedules.size();
	}
	
	/**
	 * A null activity or list is ignored; the swap and the notify run together on the UI thread.
	 */
	public void setItems (Activity activity, final ArrayList<CollegeSchedule> schedules) {
		if (activity != null  &&  schedules != null) {
			activity.runOnUiThread(new Runnable() {
			   public void run() {
				   mSchedules = schedules;
				   notifyDataSetChanged();
			   }
			});
		}
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(mResId, null);

			holder = new ViewHolder();
			holder.clickArea = (LinearLayout) convertView.findViewById(R.id.scheduleGame);
			holder.titleHolder = (LinearLayout) convertView.findViewById(R.id.college_schedule_event_title_holder);
			holder.eventTitle = (TextView) convertView.findViewById(R.id.college_schedule_event_title);
			holder.recapIcon = (TextView) convertView.findViewById(R.id.college_schedule_recap);
			holder.headerDate = (TextView) convertView.findViewById(R.id.college_schedule_date);
			holder.team1_logo = (ImageView) convertView.findViewById(R.id.college_schedule_team1_logo);
			holder.team2_logo = (ImageView) convertView.findViewById(R.id.college_schedule_team2_logo);
			holder.team1_name = (TextView) convertView.findViewById(R.id.college_schedule_team1_name);
			holder.team2_name = (TextView) convertView.findViewById(R.id.college_schedule_team2_name);
			holder.team1_score = (TextView) convertView.findViewById(R.id.college_schedule_team1_score);
			holder.team2_score = (TextView) convertView.findViewById(R.id.college_schedule_team2_score);
			holder.game_time = (TextView) convertView.findViewById(R.id.college_schedule_gameTime);
			holder.dateHeader = convertView.findViewById(R.id.scheduleDate);

			// setCompoundDrawables needs bounds already set on the drawable, so the arrow is sized
			// 10 by 15 before it is put on the right of the label, once per inflated row.
			Drawable img = mContext.getResources().getDrawable(R.drawable.arrow_right_states);
			img.setBounds(0, 0, 10, 15);
			holder.recapIcon.setCompoundDrawables(null, null, img, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (mSchedules == null  ||  mSchedules.size() <= position) {
			return convertView;
		}
		
		CollegeSchedule schedule = mSchedules.get(position);
		
		if (schedule == null) {
			return convertView;
		}

		boolean isFirstPosition = (position == 0);
		// Days are compared case-insensitively with the previous entry; the first position
		// short-circuits, so index -1 is never read. With days "Sat", "Sat", "Sun", headers appear
		// at positions 0 and 2 only.
		boolean viewDateEqualsLastViewDate = (isFirstPosition || schedule.dateDay.equalsIgnoreCase(mSchedules.get(position - 1).dateDay));

		// Visibility is set in both branches because a recycled row may still carry the previous
		// entry's header.
		if (isFirstPosition || ! viewDateEqualsLastViewDate) {
			holder.dateHeader.setVisibility(View.VISIBLE);
			// A date that fails to parse or format is logged, its header is left blank and the row
			// still renders.
			try {
				Date gameDate = CollegeDataManager.getScheduleDate(schedule);
				holder.headerDate.setText(sdfDate.format(gameDate));
			} catch (Exception e) {
				LogUtils.warning(CLASS_TAG, "Error formating Header date", e);
				holder.headerDate.setText("");
			}
		} else {
			holder.dateHeader.setVisibility(View.GONE);
		}
		
		// The title row appears only for names longer than five characters, so a name of five or
		// fewer is hidden like a missing one.
		if (schedule.eventName != null  &&  schedule.eventName.length() > 5) {
			holder.titleHolder.setVisibility(View.VISIBLE);
			holder.eventTitle.setText(schedule.eventName);
		} else {
			holder.titleHolder.setVisibility(View.GONE);
		}
		
		// A finished game with a recap id is labelled RECAP, an unfinished game with a preview id
		// is labelled PREVIEW, and any other case hides the label.
		if (schedule.isFinal  &&  schedule.recapId != null  &&  schedule.recapId.length() > 0) {
			holder.recapIcon.setText("RECAP");
			holder.recapIcon.setVisibility(View.VISIBLE);
		} else if (! schedule.isFinal  &&  schedule.previewId != null  &&  schedule.previewId.length() > 0) {
			holder.recapIcon.setText("PREVIEW");
			holder.recapIcon.setVisibility(View.VISIBLE);
		} else {
			holder.recapIcon.setVisibility(View.GONE);
		}

		holder.team1_name.setText(Html.fromHtml(schedule.visitingNameRankHtml));
		holder.team2_name.setText(Html.fromHtml(schedule.homeNameRankHtml));
		// Finished games show scores; the rest show each team's record in the same views.
		if (schedule.isFinal) {
			holder.team1_score.setText(schedule.scoreVisitingTeam);
			holder.team2_score.setText(schedule.scoreHomeTeam);
		} else {
			holder.team1_score.setText(schedule.visitingTeamRecord);
			holder.team2_score.setText(schedule.homeTeamRecord);
		}
		holder.game_time.setText(schedule.timeAndTvHtml);
		holder.team1_logo.setImageResource(ViewManager.getImageResForLogo(mContext, schedule.visitingTeamCollegeId));
		holder.team2_logo.setImageResource(ViewManager.getImageResForLogo(mContext, schedule.homeTeamCollegeId));
		
		return convertView;
	}
	
	//===============================================================
	//==================== View Holder ==============================
	//===============================================================
	
	private static class ViewHolder 
	{
		/**
		 * The whole header container whose visibility is toggled; headerDate is the text inside
		 * it.
		 */
		View dateHeader;
		LinearLayout clickArea;
		LinearLayout titleHolder;
		TextView eventTitle;
		TextView recapIcon;
		TextView headerDate;
		ImageView team1_logo;
		ImageView team2_logo;
		TextView team1_name;
		TextView team2_name;
		TextView team1_score;
		TextView team2_score;
		TextView game_time;
	}
}
