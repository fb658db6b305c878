/*
 * A Preference built in code, with its title, summary and icon set in the constructor. Title and
 * summary come from either resource ids or plain strings; the icon always comes from a resource
 * id.
 */
package com.SmartTools;

import android.content.Context;
import android.preference.Preference;

/**
 * A Preference with a title, a summary and an icon
 *
 */
public class IconPreference extends Preference {

	public IconPreference(Context context, int titleId, int summaryId, int iconId) {
		super(context);
		setTitle(titleId);
		setSummary(summaryId);
		setIcon(iconId);
	}


	public IconPreference(Context context, String title, String summary, int iconId) {
		super(context);
		setTitle(title);
		setSummary(summary);
		setIcon(iconId);
	}

}
