/*
 * Counts launches in the shared preferences. Once the count reaches five, it posts a rating dialog
 * to the main looper on every launch until the user answers. Either button stores the answered
 * flag, and after that countAppLaunch returns at once without counting. The yes button also opens
 * the store address taken from StorefrontUtils.
 */
package com.SmartTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.JalriZo.LogUtils;
import com.JalriZo.PrefUtils;
import com.JalriZo.StorefrontUtils;
import com.college.ScoreBoard.R;

/**
 * Counts app launches and, after enough of them, asks once for a rating in the store
 *
 */
public class RatingPrompter {

	private static final String CLASS_TAG = "RatingPrompter";

	private static final int LAUNCHES_BEFORE_PROMPT = 5;

	private static final String LAUNCH_COUNT_PREF = "rater_launch_count";
	/**
	 * 1 once the user has pressed yes or no. Dismissing the dialog otherwise asks again next launch.
	 */
	private static final String ANSWERED_PREF = "rater_answered";


	/**
	 * Safe to call off the UI thread; the question is posted to it.
	 */
	public static void countAppLaunch(final Context context) {
		// This check comes before counting, so after an answer the launch count stops growing and
		// no dialog is built.
		if (PrefUtils.getInt(context, ANSWERED_PREF, 0) != 0) {
			return;
		}

		int launches = PrefUtils.getInt(context, LAUNCH_COUNT_PREF, 0) + 1;
		PrefUtils.saveInt(context, LAUNCH_COUNT_PREF, launches);
		LogUtils.debug(CLASS_TAG, "App launches: " + launches);

		// The test is >= rather than ==, so launch five and every launch after it ask again while
		// the question stays unanswered.
		if (launches >= LAUNCHES_BEFORE_PROMPT) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showPrompt(context);
				}
			});
		}
	}


	private static void showPrompt(final Context context) {
		// The posted runnable may run after the Activity has begun finishing. In that case the
		// prompt is skipped and, still unanswered, comes back on the next launch.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}

		Resources res = context.getResources();
		String message = res.getString(R.string.rater_subject_1) + res.getString(R.string.app_name)
				+ res.getString(R.string.rater_subject_2);

		new AlertDialog.Builder(context)
			.setTitle(R.string.rater_title)
			.setMessage(message)
			.setPositiveButton(R.string.rater_yes_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The flag is stored before the store is opened, so the question is not asked
					// again even when no activity can open the address.
					PrefUtils.saveInt(context, ANSWERED_PREF, 1);

					String uri = StorefrontUtils.getAppDeviceUri(context);
					if (uri != null) {
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
						} catch (ActivityNotFoundException e) {
							LogUtils.warning(CLASS_TAG, "No activity to open " + uri, e);
						}
					}
				}
			})
			.setNegativeButton(R.string.rater_no_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PrefUtils.saveInt(context, ANSWERED_PREF, 1);
				}
			})
			.show();
	}

}
