/*
 * Classifies the screen from the current configuration. The smallest width in dp decides the
 * 7-inch class first; otherwise the layout size bits are returned.
 */
package com.JalriZo;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

	/**
	 * Screens at least this wide (in dp, on their smallest side) are 7-inch class.
	 */
	private static final int SEVEN_INCH_MIN_WIDTH_DP = 600;

	private static final int SEVEN_INCH = 7;


	/**
	 * Returns 7 for a 7-inch class screen, otherwise the screen layout size
	 * (1 small, 2 normal, 3 large, 4 xlarge, 0 undefined).
	 */
	public static int getScreenSize(Context context) {
		Configuration config = context.getResources().getConfiguration();

		if (config.smallestScreenWidthDp >= SEVEN_INCH_MIN_WIDTH_DP) {
			return SEVEN_INCH;
		}

		// The mask keeps only the size bits of screenLayout and drops its other flags.
		return config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

}
