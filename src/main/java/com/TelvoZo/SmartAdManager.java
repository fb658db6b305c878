/*
 * Drives banner and interstitial ads for an Activity by placing one AdWhirl rotating layout into a
 * host LinearLayout and filling it with either a Vdopia banner or a custom ad from the ad server.
 * The custom path starts in callSmartAd, which allows one request per 5 seconds. requestSmartAd
 * then fetches and parses the XML reply on a worker thread, keeps only ads whose frequency and
 * daily caps (stored in preferences) allow showing, picks one at random and preloads its image.
 * The chosen ad goes back to the UI thread to be shown and counted. After each attempt the AdWhirl
 * rollover is reset and rotation runs immediately on failure or delayed on success. callSmartAd's
 * throttled branch uses mAdWhirlLayout without a null check, so attachAdwhirlToView must run
 * first.
 */
package com.TelvoZo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.CynoNix.CynoNix;
import com.SmartTime.ExpirationTimeStamp;
import com.JalriZo.AppUtils;
import com.JalriZo.ImageCache;
import com.JalriZo.LogUtils;
import com.JalriZo.PrefUtils;
import com.JalriZo.SmartDomParser;
import com.JalriZo.StringUtils;
import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.college.ScoreBoard.R;
import com.flurry.android.FlurryAgent;
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SmartAdManager implements AdWhirlLayout.AdWhirlInterface
{
	private static final String CLASS_TAG = "SmartAdManager";
	private static final String PLATFORM_ID = "android.v.1.0"; 
	private static final String APPLICATION_ID_FB = "football.scoreboard";
	private static final String APPLICATION_ID_BB = "basketball.scoreboard"; 
	/**
	 * Query template; each <...> placeholder is replaced in getSmartAdRequestUrl by a value passed
	 * through formatForSending.
	 */
	private static final String REQUEST_ADS_URL = "http://adserver.example/api/ads?platform=<PLATFORM>&application=<APPLICATION>&device=<DEVICE>&carrier=<CARRIER>&country=<COUNTRY>&state=<STATE>"; 
	/**
	 * Counting endpoints; <AD_ID> is replaced by the ad's id and the URL is posted to from a
	 * background thread.
	 */
	private static final String COUNT_CLICK_URL = "http://www.adserver.example/api/ads/<AD_ID>/add.click";
	private static final String COUNT_IMPRESSION_URL = "http://www.adserver.example/api/ads/<AD_ID>/add.impression";
	
	/**
	 * Event name shared by every Flurry event this class sends: clicks, impressions and request
	 * parameters.
	 */
	private static final String FLURRY_TAG = "Custom Ad Network";
	
	/**
	 * Throttle for custom ad requests; callSmartAd updates it before each fetch, so calls inside
	 * the 5000 ms window skip the network.
	 */
	private ExpirationTimeStamp mSmartAdCallsTimeStamp = new ExpirationTimeStamp(5*1000);
	/**
	 * Limits interstitial attempts to one per 4 hours (4*60*60*1000 = 14,400,000 ms).
	 */
	private ExpirationTimeStamp mInterTimeStamp = new ExpirationTimeStamp(4*60*60*1000);
	private static final int AD_BOOLEAN_ID = R.bool.adSupported;
	
	private static final int ADWHIRL_STRING_ID = R.string.adwhirl_id; 
	
	/**
	 * One AdWhirl container reused across attach calls; every ad path draws into it.
	 */
	private AdWhirlLayout mAdWhirlLayout = null;
	
	private Activity mParentActivity = null;
	
	/**
	 * Initializes the Vdopia SDK with the key from string resources, before any banner or
	 * interstitial call.
	 */
	public SmartAdManager(Activity parentActivity)
	{
		mParentActivity = parentActivity;
		String vdopiaKey = mParentActivity.getString(R.string.vdopia_id);
		VDO.initialize(vdopiaKey, mParentActivity);
	}
	
	public boolean isAdSupported()
	{	
		 return mParentActivity.getResources().getBoolean(AD_BOOLEAN_ID);
	}
	
	/**
	 * The host view must be a LinearLayout or the cast throws; an id that finds no view makes the
	 * call a no-op.
	 */
	public void attachAdwhirlToView(int viewID) {
	    final LinearLayout view = (LinearLayout) mParentActivity.findViewById(viewID);

	    if (view != null) {
	        // Target banner size of 320x50 dp converted to pixels; the listener below captures
	        // these values to stretch image ads.
	        final int scaledHeight = AppUtils.toDip(50, mParentActivity);
	        final int scaledWidth = AppUtils.toDip(320, mParentActivity);
	    
	    	// Global AdWhirl settings (5 minute config cache, keywords, live mode), applied again
	    	// on every attach.
	    	AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
	    	AdWhirlTargeting.setKeywords("football sports college");
	    	AdWhirlTargeting.setTestMode(false);
	    
	    	// Created only once, so attaching to another view moves the same layout instead of
	    	// building a new one.
	    	if (mAdWhirlLayout == null) {
		    	String adWhirlId = mParentActivity.getResources().getString(ADWHIRL_STRING_ID);
		    	mAdWhirlLayout = new AdWhirlLayout(mParentActivity, adWhirlId);
	    	}  
	    	mAdWhirlLayout.setAdWhirlInterface(this);
	    	
	    	// Each ad view AdWhirl adds is inspected: when its first child is an ImageView it gets
	    	// the banner's minimum size and FIT_XY so it fills the 320x50 dp slot; WebView ads are
	    	// only logged.
	    	mAdWhirlLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				public void onChildViewRemoved(View parent, View child) {}
				
				public void onChildViewAdded(View parent, View child) {
					
					if (child instanceof ViewGroup) {
						ViewGroup vgChild = (ViewGroup) child;
						
						if (vgChild.getChildAt(0) instanceof ImageView) {
							LogUtils.debug(CLASS_TAG, "### Adwhirl RelativeLayout, ImageView");
							ImageView ivChild = (ImageView) vgChild.getChildAt(0);
							ivChild.setMinimumHeight(scaledHeight);
							ivChild.setMinimumWidth(scaledWidth);
							ivChild.setScaleType(ImageView.ScaleType.FIT_XY);
						}
						else if (vgChild.getChildAt(0) instanceof WebView) {
							LogUtils.debug(CLASS_TAG, "### Adwhirl RelativeLayout, WebView");
						}
					}
				}
			});

	    	final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

	    	LogUtils.debug(CLASS_TAG, "Attaching Ads To View");
		  	// View changes are posted to the UI thread. The layout is removed from any previous
		  	// parent first, because Android's addView throws for a view that already has a parent.
		  	mParentActivity.runOnUiThread(new Runnable() {
				public void run() {
		  	    	view.setGravity(Gravity.CENTER_HORIZONTAL);
		  	    	if (mAdWhirlLayout.getParent() != null) {
		  	    		((ViewGroup) mAdWhirlLayout.getParent()).removeView(mAdWhirlLayout);
		  	    	}
		  	    	view.addView(mAdWhirlLayout, layoutParams);
		  	    	view.setVisibility(View.VISIBLE);
		  	    	view.invalidate();
			  	}
			});
	    }
	}// attachAdwhirl ends here
	
	/**
	 * The timestamp is updated only after a request returns; if the SDK throws, it is not updated
	 * and the next call tries again.
	 */
	public void showVdopiaInterstitialAd() {
		
		try{
			if (mInterTimeStamp.hasExpired()){
				int returnVal = VDO.requestInApp(mParentActivity.getApplicationContext()).loadAndDisplayAd(null, 3.0);
				LogUtils.debug(CLASS_TAG, "## Attempt Interstitial : " + returnVal);
				mInterTimeStamp.updateTime();
			}
		}catch (Exception e){
			LogUtils.warning(CLASS_TAG, "VDopia Video Error", e); 
		}
	}
	
	/**
	 * Required by AdWhirlInterface; it has no work to do here.
	 */
	public void adWhirlGeneric() {
	}
	
	/**
	 * Replaces the layout's content with a Vdopia banner and schedules a delayed rotation; does
	 * nothing until a layout is attached.
	 */
	public void ivdopiaBanners() {
		if (mAdWhirlLayout == null)return;

		VDOBannerView banObject = new VDOBannerView(mParentActivity.getApplicationContext(), "320X48", 0);
		
		if(banObject == null){		
			mAdWhirlLayout.adWhirlManager.resetRollover();
			mAdWhirlLayout.rotateThreadedNow();
		}else{					
			// Fixed 320x48 pixel params, unlike the dip-scaled custom banner.
			RelativeLayout.LayoutParams vvLayoutParams = new RelativeLayout.LayoutParams(320, 48);
				mAdWhirlLayout.removeAllViews();
				mAdWhirlLayout.addView(banObject, vvLayoutParams); 
	    	mAdWhirlLayout.adWhirlManager.resetRollover();
			mAdWhirlLayout.rotateThreadedDelayed();	
		}		
	}

	/**
	 * Inside the 5-second window no request is made and AdWhirl is told to rotate now, so the slot
	 * moves to the next network instead of staying empty.
	 */
	public void callSmartAd() {
		if (mSmartAdCallsTimeStamp.hasExpired()) {
			// Updated before the fetch starts, so calls made during a slow fetch are throttled
			// too.
			mSmartAdCallsTimeStamp.updateTime();
			requestSmartAd();
		} 
		else {
			mAdWhirlLayout.adWhirlManager.resetRollover();
			mAdWhirlLayout.rotateThreadedNow();
			LogUtils.debug(CLASS_TAG, "SmartAd recalled within 5 secs: Request Ignored...");
		}
	}

	/**
	 * Fetching, parsing and image preloading run off the UI thread; the result, null when no ad
	 * qualifies, is posted back for display.
	 */
	private void requestSmartAd() {
		new Thread(new Runnable() {
			public void run() {
				LogUtils.debug(CLASS_TAG, "SmartAd Requested");
			    SmartAdParser parser = new SmartAdParser();
			    final SmartAdUnit adUnit = parser.getAdUnit();
			    if (adUnit != null) {
				   	final String imageUrl = getImageUrlForCorrectSize(adUnit);
					// setSmartAdBanner makes the same size choice again, so the preloaded URL
					// matches unless the layout width crosses a threshold in between.
					ImageCache.getInstance().preloadToCache(imageUrl, false);
			    }
		    	mParentActivity.runOnUiThread(new Runnable() {
	    			public void run() {
	    				processSmartAdResponse(adUnit);
	    			}
	    		});
			}
		}).start();
	}

	/**
	 * Runs on the UI thread. With no ad, rotation is requested immediately; with an ad, the banner
	 * is shown and the next rotation is delayed.
	 */
	private void processSmartAdResponse(SmartAdUnit adUnit)
	{	
		if (mAdWhirlLayout != null) {
			if (adUnit == null) {
				mAdWhirlLayout.adWhirlManager.resetRollover();
				mAdWhirlLayout.rotateThreadedNow();
			} else {
				setSmartAdBanner(adUnit);
		    	mAdWhirlLayout.adWhirlManager.resetRollover();
				mAdWhirlLayout.rotateThreadedDelayed();
			} 
		}
	}
	
	/**
	 * Shows an ImageView banner sized 320x50 dp, records the impression both remotely and in
	 * preferences, and on tap counts a click and opens clickUrl with ACTION_VIEW.
	 */
	private void setSmartAdBanner(final SmartAdUnit adUnit) {
		LogUtils.debug(CLASS_TAG, "Set SmartAd Banner : " + adUnit.toString());
		
		ImageView banner = new ImageView(mParentActivity.getApplicationContext());
		banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageCache imageCache = ImageCache.getInstance();
		imageCache.fillImageView(banner, getImageUrlForCorrectSize(adUnit));
		int scaledHeight = AppUtils.toDip(50, mParentActivity);
		int scaledWidth = AppUtils.toDip(320, mParentActivity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
		mAdWhirlLayout.removeAllViews();
		mAdWhirlLayout.addView(banner, params);
		
		// Counted when the banner is placed, not when its image finishes loading.
		countSmartAdImpression(adUnit.id);
		// Feeds the frequency and daily caps that shouldShow checks on later requests.
		adUnit.markAsShown();
		
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				countSmartAdClick(adUnit.id);
				Uri uri = Uri.parse(adUnit.clickUrl);
			    mParentActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri)); 
			}
		});
	}
	
	/**
	 * Fire-and-forget: posts to the click endpoint, then logs a Flurry event with key "Clicks" and
	 * the ad id as value.
	 */
	private void countSmartAdClick(final String adId) {
		new Thread(new Runnable() {
			public void run() {
				String url = COUNT_CLICK_URL.replace("<AD_ID>", adId);
				CynoNix connection = new CynoNix();
				connection.post(url, null);
				
				//Count for Flurry
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Clicks", adId);
				FlurryAgent.onEvent(FLURRY_TAG, params);
			}
		}).start();
	}
	
	/**
	 * Same as countSmartAdClick but with the impression endpoint and the "Impressions" key.
	 */
	private void countSmartAdImpression(final String adId) {
		new Thread(new Runnable() {
			public void run() {
				String url = COUNT_IMPRESSION_URL.replace("<AD_ID>", adId);
				CynoNix connection = new CynoNix();
				connection.post(url, null);
				
				//Count for Flurry
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Impressions", adId);
				FlurryAgent.onEvent(FLURRY_TAG, params);
			}
		}).start();
	}

	/**
	 * Picks the largest image the layout's current pixel width allows and falls back to the 320
	 * image, which isValid requires. For example, width 720 with an empty imageUrl_650 goes on to
	 * the 480 check; width exactly 400 uses imageUrl_320 because both tests are strict.
	 */
	private String getImageUrlForCorrectSize(SmartAdUnit adUnit) {
		String imageUrl = adUnit.imageUrl_320;
		int width = mAdWhirlLayout.getWidth();
		if (width > 600 && StringUtils.isNotEmpty(adUnit.imageUrl_650)) {
			imageUrl = adUnit.imageUrl_650; 
		} else if (width > 400 && StringUtils.isNotEmpty(adUnit.imageUrl_480)) {
			imageUrl = adUnit.imageUrl_480; 
		}
		return imageUrl;
	}
	
	/**
	 * The application id comes from the isFootball boolean resource; location parts are "unknown"
	 * when SmartLocation could not resolve them.
	 */
	public String getSmartAdRequestUrl() {
		SmartLocation loc = new SmartLocation(mParentActivity);
		String device = formatForSending(AppUtils.getDeviceManufacturer());
		String carrier = formatForSending(AppUtils.getCarrierName(mParentActivity));
		String country = formatForSending(loc.countryCode());
		String state = formatForSending(loc.state());
		
		String id;
		if(mParentActivity.getResources().getBoolean(R.bool.isFootball)) { id = APPLICATION_ID_FB; }
		else { id = APPLICATION_ID_BB; }

		String url = REQUEST_ADS_URL
			.replace("<PLATFORM>", PLATFORM_ID)
			.replace("<APPLICATION>", id)
			.replace("<DEVICE>", device)
			.replace("<CARRIER>", carrier)
			.replace("<COUNTRY>", country)
			.replace("<STATE>", state);
		return url;
	}
	
	/**
	 * Sends the same four normalized values used in the request URL to Flurry and the debug log.
	 */
	public void logSmartAdParams() {
		SmartLocation loc = new SmartLocation(mParentActivity);
		String device = formatForSending(AppUtils.getDeviceManufacturer());
		String carrier = formatForSending(AppUtils.getCarrierName(mParentActivity));
		String country = formatForSending(loc.countryCode());
		String state = formatForSending(loc.state());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("DEVICE", device);
		params.put("CARRIER", carrier);
		params.put("COUNTRY", country);
		params.put("STATE", state);

		String log = String.format("Loged - D:%s C:%s C:%s S:%s", device, carrier, country, state);
		LogUtils.debug(CLASS_TAG, log);
		FlurryAgent.onEvent(FLURRY_TAG, params);
	}
	
	/**
	 * Lowercases the value, then lets StringUtils.removeSymbols strip symbols, so values are
	 * normalized before they reach the query string or analytics.
	 */
	private String formatForSending(String string) {
		return StringUtils.removeSymbols(string.toLowerCase());
	}
	
	/**
	 * Drops ads whose caps are reached, then picks one uniformly at random. Returns null for a
	 * null list, an empty list, or when every ad is capped. For example, 5 ads with 2 capped leave
	 * 3, each chosen with probability 1/3.
	 */
	private SmartAdUnit selectAdFromList(ArrayList<SmartAdUnit> adsList) {
		if (adsList != null) {
			//Generate actual ads list
			ArrayList<SmartAdUnit> actualAdsList = new ArrayList<SmartAdUnit>();
			for (SmartAdUnit unit : adsList) {
				if (unit.shouldShow()) {
					actualAdsList.add(unit);
				}
			}

			LogUtils.debug(CLASS_TAG, "SmartAd returned : " + adsList.size() + " valid : " + actualAdsList.size());
			
			if (actualAdsList.size() > 0) {
				Random random = new Random();
				int rand = random.nextInt(actualAdsList.size());
				return actualAdsList.get(rand);
			}
		} 
		return null;
	}
	
	
	/**
	 * A new parser is made per request, so mAdList stays null when the fetch or parse fails before
	 * parseDocument runs, and selectAdFromList then returns null.
	 */
	class SmartAdParser extends SmartDomParser
	{
		private ArrayList<SmartAdUnit> mAdList;
		
		public SmartAdUnit getAdUnit()
		{
			CynoNix connection = new CynoNix();
			try{
				parseInputStream(connection.getInputStream(getSmartAdRequestUrl()));
			}catch(Exception e){
				LogUtils.warning(CLASS_TAG, "Error Parsing SmartAd request", e);
			}finally{
				// Closed whether parsing succeeded or failed.
				connection.close();
			}
			return selectAdFromList(mAdList);
		}
		
		@Override
		protected void parseDocument(Document document) 
		{
			// A fresh list per document; only ads that pass isValid are kept.
			mAdList = new ArrayList<SmartAdUnit>();
			NodeList mainNodes = document.getElementsByTagName("ad");
			for (int i = 0; i < mainNodes.getLength(); i++) {
				Node adNode = mainNodes.item(i);
				SmartAdUnit unit = new SmartAdUnit();
				unit.id = getNodeInnerValue(getChildByTagName(adNode, "id"));
				unit.imageUrl_320 = getNodeInnerValue(getChildByTagName(adNode, "imageSize1"));
				unit.imageUrl_480 = getNodeInnerValue(getChildByTagName(adNode, "imageSize2"));
				unit.imageUrl_650 = getNodeInnerValue(getChildByTagName(adNode, "imageSize3"));
				unit.clickUrl = getNodeInnerValue(getChildByTagName(adNode, "clickUrl"));
				
				// A non-numeric or absent value raises NumberFormatException and leaves the
				// default 0, which disables that cap.
				try {
					String capString = getNodeInnerValue(getChildByTagName(adNode, "freqCap"));
					// A minimum gap in milliseconds between showings, measured from the last shown
					// time stored in preferences.
					unit.freqCap = Long.parseLong(capString);
				} catch (NumberFormatException e) {}
				
				try {
					String capString = getNodeInnerValue(getChildByTagName(adNode, "dayCap"));
					unit.dayCap = Integer.parseInt(capString);
				} catch (NumberFormatException e) {}
				
				if(unit.isValid()){
					mAdList.add(unit);
				}
			}
		}
	}
	
	/**
	 * One parsed ad plus its cap checks. Counters live in preferences under a prefix plus the ad
	 * id, so they persist across requests and app launches.
	 */
	private class SmartAdUnit 
	{
		private static final String DAYCOUNT_PREF = "daycount_pref_";
		private static final String LASTMILLIS_PREF = "lastshown_pref_";
		private static final String DAYMILLIS_PREF = "daymillis_pref_";
		
		public String id = "";
		public String imageUrl_320 = "";
		public String imageUrl_480 = "";
		public String imageUrl_650 = "";
		public String clickUrl = "";
		public long freqCap = 0;
		public int dayCap = 0;
		
	    /**
	     * An ad needs an id, a click URL and the base 320 image; the larger images are optional.
	     */
	    public boolean isValid() {
	    	boolean res = true;
	    	res = res && StringUtils.isNotEmpty(id);
	    	res = res && StringUtils.isNotEmpty(clickUrl);
	    	res = res && StringUtils.isNotEmpty(imageUrl_320);
	    	return res;
	    }
	    
	    public String toString() {
	    	StringBuffer buffer = new StringBuffer();
	    	buffer.append("\n  Campaign ID= ");
	    	buffer.append(id);
	    	buffer.append("\n  Image Url= ");
	    	buffer.append(imageUrl_320);
	    	buffer.append("\n  Click Url= ");
	    	buffer.append(clickUrl);
	    	buffer.append("\n  FC= ");
	    	buffer.append(freqCap);
	    	buffer. append(" DC= ");
	    	buffer.append(dayCap);
	    	return buffer.toString();
	    }

		boolean shouldShow() {
			if (isFreqCapReached()) {
				return false;
			}
			if (isDayCapReached()) {
				return false;
			}
			return true;
		}
		
		/**
		 * Updates are written on a background thread, so a shouldShow call made right after may
		 * still see the old count and time.
		 */
		void markAsShown() {
			final String key = id;
			new Thread(new Runnable() {
				public void run() {
					int count = PrefUtils.getInt(mParentActivity, DAYCOUNT_PREF + key, 0);
					count++;
					
					PrefUtils.saveInt(mParentActivity, DAYCOUNT_PREF + key, count);
					PrefUtils.saveLong(mParentActivity, LASTMILLIS_PREF + key, System.currentTimeMillis());
				}
			}).start();
		}
		
		/**
		 * For example, with freqCap 60000 and last shown at time t, the ad is blocked until t +
		 * 60000 ms; an ad never shown reads last as 0 and passes.
		 */
		private boolean isFreqCapReached() {
			boolean res = false;
			if (freqCap != 0) {
				long now = System.currentTimeMillis();
				long last = PrefUtils.getLong(mParentActivity, LASTMILLIS_PREF + id, 0);
				if (now < last + freqCap) {
					res = true;
				}
			}
			return res;
		}
		
		/**
		 * Resets the counter if the window has lapsed, then blocks once count reaches dayCap. With
		 * dayCap 3, a fourth showing within one window is refused.
		 */
		private boolean isDayCapReached() {
			boolean res = false;
			if (dayCap != 0) {
				clearDayIfNeeded();
				
				int count = PrefUtils.getInt(mParentActivity, DAYCOUNT_PREF + id, 0);
				if (count >= dayCap) {
					res = true;
				}
			}
			return res;
		}
		
		/**
		 * Windows are rolling 24-hour periods that start at the first check after a reset, not
		 * calendar days; the very first check reads 0 and starts a window.
		 */
		private void clearDayIfNeeded() {
			long now = System.currentTimeMillis();
			long last = PrefUtils.getLong(mParentActivity, DAYMILLIS_PREF + id, 0);
			if (now - last > 24 * 60 * 60 * 1000) {
				LogUtils.debug(CLASS_TAG, "## Ads clear day");
				PrefUtils.saveInt(mParentActivity, DAYCOUNT_PREF + id, 0);
				PrefUtils.saveLong(mParentActivity, DAYMILLIS_PREF + id, now);
			}
		}
	}
	
}
