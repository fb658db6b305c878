/*
 * Small device helpers: dp-to-pixel conversion from the context's display metrics, and the
 * manufacturer and network operator strings, which are always returned as non-null values.
 */
package com.JalriZo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

public class AppUtils {

	private static final String CLASS_TAG = "AppUtils";


	/**
	 * Converts dp to pixels for this device's screen density.
	 */
	public static int toDip(int dp, Context context) {
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
		// Rounds to the nearest pixel, so at density 1.5 an input of 3 dp gives 4.5 and then 5.
		return Math.round(pixels);
	}


	/**
	 * Never null: "" when the build gives no manufacturer.
	 */
	public static String getDeviceManufacturer() {
		String manufacturer = Build.MANUFACTURER;
		return (manufacturer == null) ? "" : manufacturer;
	}


	/**
	 * The network operator's name. Never null: "" without a telephony service or on any failure.
	 */
	public static String getCarrierName(Context context) {
		String carrier = null;

		try {
			// The lookup and the cast are inside the try, so any exception here is logged and the
			// method falls back to the empty string.
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				carrier = manager.getNetworkOperatorName();
			}
		} catch (Exception e) {
			LogUtils.warning(CLASS_TAG, "Error reading the carrier name", e);
		}

		return (carrier == null) ? "" : carrier;
	}

}
