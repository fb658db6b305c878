/*
 * Resolves a drawable id by name at runtime through getIdentifier in the app's own package, so
 * schoolId "12" looks up "logo_12". A zero result and any exception both yield logo_default.
 */
package com.college.ScoreBoardUtils;

import android.content.Context;

import com.college.ScoreBoard.R;

public class ViewManager {
	
	private static final String CLASS_LOG_TAG = "ViewManager";

	/* Looks up the drawable named "logo_[id]", falling back to the default logo */
	public static int getImageResForLogo(Context context, String schoolId) {
		int result;
		String resName = "logo_" + schoolId;

		try {
			result = context.getResources().getIdentifier(resName,
					"drawable",
					context.getPackageName());
			if(result == 0)
				result = R.drawable.logo_default;
		} catch (Exception e)
		{
			result = R.drawable.logo_default;
		}

		return result;
	}

}
