/*
 * Resolves a coarse location once, during construction. It takes the last known fix from an
 * enabled provider, reverse-geocodes it with the default locale, and stores the address parts
 * behind simple getters. String fields start as "unknown" and keep that value when there is no fix
 * or the lookup throws. Geocoded fields that come back null become empty strings. Nothing is
 * refreshed after the constructor returns.
 */
package com.TelvoZo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.JalriZo.LogUtils;

import java.util.List;
import java.util.Locale;

public class SmartLocation {
	private static final String CLASS_TAG = "SmartLocation";
	private static final String DEFAULT = "unknown";
	
	private double mLongitude;
	private double mLatitude;
	private String mAddress;
	private String mStreet;
	private String mCity;
	private String mState;
	private String mCountryCode;
	private String mCountryName;
	private String mPhone;
	private String mZipcode;
	private String mAreacode;
	
	public SmartLocation(Context context) {
		mLongitude = 0;
		mLatitude = 0;
		mAddress = DEFAULT;
	    mStreet = DEFAULT;
		mCity = DEFAULT;
		mState = DEFAULT;
		mCountryCode = DEFAULT;
		mCountryName = DEFAULT;
		mPhone = DEFAULT;
		mZipcode = DEFAULT;
		mAreacode = DEFAULT;
		
	    getQuickLocation(context);
	}
	
	public double longitude() { return mLongitude; }
	public double latitude() { return mLatitude; }
	public String address() { return mAddress; }
	public String street() { return mStreet; }
	public String city() { return mCity; }
	public String state() { return mState; }
	public String countryCode() { return mCountryCode; }
	public String countryName() { return mCountryName; }
	public String phone() { return mPhone; }
	public String zipcode() { return mZipcode; }
	public String areacode() { return mAreacode; }
	
	private void getQuickLocation(Context context) {
	    try {
	      LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	      List<String> locationProviders = locationManager.getProviders(true);
	      Location location = null;
	    
	      // Providers are scanned from last to first, and the first non-null last known fix wins;
	      // no new fix is requested.
	      for (int index = locationProviders.size() - 1; index >= 0; index--) {
	    	  location = locationManager.getLastKnownLocation(locationProviders.get(index));
	    	  if (location != null) break;
          }
	      
	      if (location != null) {
	    	  mLongitude = location.getLongitude();
	    	  mLatitude = location.getLatitude();
	    	  
		      Geocoder gcd = new Geocoder(context, Locale.getDefault());
		      // Only the first geocoder result is used.
		      Address address = gcd.getFromLocation(mLatitude, mLongitude, 1).get(0);
		      if (address != null) {
		    	  mAddress = getStringAddress(address);
		    	  mStreet = safe(address.getThoroughfare());
		    	  mCity = safe(address.getLocality());
		    	  mState = safe(address.getAdminArea());
		    	  mCountryCode = safe(address.getCountryCode());
		    	  mCountryName = safe(address.getCountryName());
		    	  mPhone = safe(address.getPhone());
		    	  mZipcode = safe(address.getPostalCode());
		    	  mAreacode = getAreaCode(mPhone);
		      }
	      }
	    }
	    catch (Exception e) {
	    	LogUtils.warning(CLASS_TAG, "Error getting location", e);
	    }
	}
	
	/**
	 * For example, "5550001234" has length 10, so substring(0, 3) gives "555"; a null number or
	 * one shorter than 10 characters gives an empty string.
	 */
	private String getAreaCode(String phoneFull) {
		String areacode = "";
		// the area code is the three digits before the last seven
		if (phoneFull != null && phoneFull.length() >= 10) {
			int start = phoneFull.length() - 10;
			int end = phoneFull.length() - 7;
			areacode = phoneFull.substring(start, end);
		}
		return areacode;
	}
	
	/**
	 * Joins every non-empty address line, from index 0 through getMaxAddressLineIndex, with single
	 * spaces.
	 */
	private String getStringAddress(Address address) {
		StringBuilder builder = new StringBuilder();

        for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
            String line = address.getAddressLine(index);
            if (line != null && line.length() > 0) {
            	  if (index > 0) {
                	  builder.append(" ");
            	  }
                  builder.append(line);
            }
        }
 
        return builder.toString();
	}
	
	/**
	 * Maps null to an empty string, so the getters never return null for geocoded fields.
	 */
	private String safe(String string) {
		return (string == null) ? "" : string;
	}
	
	public String toString() {
		// Prints longitude before latitude.
		return String.format("[ %6f : %6f ] %s", mLongitude, mLatitude, mAddress);
	}
}
