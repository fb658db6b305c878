/*
 * Picks which store the build targets from three boolean resources, then builds that store's links
 * and share text. determineStorefront checks the flags in a fixed order, and every other method
 * calls it again on each use rather than keeping the result. Each URL builder fills a template
 * placeholder with the package name or search text. Stores without a case in a switch give a null
 * URL, or share text with no store name.
 */
package com.JalriZo;

import android.content.Context;
import android.content.res.Resources;

import com.college.ScoreBoard.R;

public class StorefrontUtils {

	/**
	 * Unknown is the result when none of the three resource flags is set.
	 */
	public enum Market{
		Android,
		Amazon,
		Nook,
		Unknown
	}

	private static final String ANDROID_DETAIL_URL = "market://details?id=<packagename>";
	private static final String AMAZON_DETAIL_URL = "amzn://apps/android?p=<packagename>";

	private static final String ANDROID_URL_DEV = "market://search?q=\"Acme Mobile Works%2C Ltd.\"-\"discontinued\"";
	private static final String AMAZON_URL_DEV = "amzn://apps/android?p=<packagename>&showAll=1";

	private static final String ANDROID_WEB_URL = "http://market.android.com/search?q=pname:<packagename>";
	private static final String AMAZON_WEB_URL = "http://www.amazon.com/gp/mas/dl/android?p=<packagename>";

	private static final String ANDROID_SEARCH_URL = "market://search?q=\"Acme Mobile Works%2C Ltd.\" %26 \"<SEARCH>\"-\"discontinued\"";

	/**
	 * Only the Android case yields a URL, so every other store gets null; the search text is
	 * inserted without any encoding.
	 */
	public static String getMarketSearchUrl(Context context, String search) {
		Market market = determineStorefront(context);
		String resultUrl = null;

		switch(market){
		case Android: {
			resultUrl = ANDROID_SEARCH_URL.replace("<SEARCH>", search);
			break;
		}
		}

		return resultUrl;
	}


	/**
	 * Browser link to the app's store page, built from the package name; Nook and Unknown give
	 * null.
	 */
	public static String getAppWebUrl(Context context) {
		String packageName = context.getPackageName();
		Market market = determineStorefront(context);
		String resultUrl = null;

		switch(market){
		case Android: {
			resultUrl = ANDROID_WEB_URL.replace("<packagename>", packageName);
			break;
		}

		case Amazon: {
			resultUrl = AMAZON_WEB_URL.replace("<packagename>", packageName);
			break;
		}
		}

		return resultUrl;
	}


	/**
	 * Link meant for the store app on the device rather than a browser; Nook and Unknown give
	 * null.
	 */
	public static String getAppDeviceUri(Context context) {
	    String packageName = context.getPackageName();
	    Market market = determineStorefront(context);
	    String resultUrl = null;

	    switch(market){
	        case Android: {
	            resultUrl = ANDROID_DETAIL_URL.replace("<packagename>", packageName);
	            break;
	        }

	        case Amazon: {
	            resultUrl = AMAZON_DETAIL_URL.replace("<packagename>", packageName);
	            break;
	        }
	    }

	    return resultUrl;
	}


	/**
	 * The Android template has no <packagename> placeholder, so replace returns it unchanged,
	 * while the Amazon template gets the package name.
	 */
	public static String getSmartphonesAppUrl(Context context) {
		String packageName = context.getPackageName();
		Market market = determineStorefront(context);
		String resultUrl = null;

		switch(market){
		case Android: {
			resultUrl = ANDROID_URL_DEV.replace("<packagename>", packageName);
			break;
		}

		case Amazon: {
			resultUrl = AMAZON_URL_DEV.replace("<packagename>", packageName);
			break;
		}
		}

		return resultUrl;
	}


	public static Market determineStorefront(Context context){
		boolean android_linked = context.getResources().getBoolean(R.bool.linkedToAndroidMarket);
		boolean amazon_linked = context.getResources().getBoolean(R.bool.linkedToAmazonMarket);
		boolean nook_linked = context.getResources().getBoolean(R.bool.linkedToNookMarket);

		// The first true flag wins: with both the Android and Amazon flags set the result is
		// Android, and with all three false it is Unknown.
		Market store = (android_linked ? Market.Android : (amazon_linked ? Market.Amazon : (nook_linked ? Market.Nook : Market.Unknown)));

		return store;
	}

	public static String getShareText(Context context) {
		Market market = determineStorefront(context);
            
		StringBuilder builder = new StringBuilder(); 
		Resources res = context.getResources();
		
		builder.append(res.getString(R.string.share_body_1));
		builder.append(res.getString(R.string.app_name));
		builder.append(res.getString(R.string.share_body_2));
		
		// Nook and Unknown append nothing, so the text ends with the share_body_2 resource.
		switch (market) {
		case Android:
			builder.append("Android Market");
			break;
		case Amazon:
			builder.append("Amazon App Store");
			break;
		}
		
		return builder.toString();
	}
	
	
	/**
	 * Each of these checks reads the resources again through determineStorefront.
	 */
	public static boolean isAndroidStorefront(Context context){
		return (determineStorefront(context) == Market.Android);
	}

	public static boolean isAmazonStorefront(Context context){
		return (determineStorefront(context) == Market.Amazon);
	}

	public static boolean isNookStorefront(Context context){
		return (determineStorefront(context) == Market.Nook);
	}

}
