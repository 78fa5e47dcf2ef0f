/*
 * Resolves the device's place into a LocalityInfo. It prefers the last known coarse fix,
 * reverse-geocoded through Geocoder with the Chinese locale. It falls back to an IP-based lookup
 * service when there is no enabled provider or no cached fix. All entry points are static.
 */
package com.veldevan.independent.weather;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {

	public static final String TAG = "LocationUtils";

	static LocationUtils instance;

	public static LocationUtils getInstance() {
		if (instance == null) {
			instance = new LocationUtils();
		}
		return instance;
	}

    private static LocationManager locationManager;

	/**
	 * Returns null only when an exception escapes the provider lookup or the fallback. Otherwise
	 * it returns whatever the geocoder or the IP lookup filled in, which may be an empty
	 * LocalityInfo.
	 */
	public static LocalityInfo getLocations(Context context){
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
	        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	        criteria.setAltitudeRequired(false);
	        criteria.setBearingRequired(false);
	        criteria.setCostAllowed(false);
	        criteria.setPowerRequirement(Criteria.POWER_LOW);
	        String locationProvider = locationManager.getBestProvider(criteria, true);
	        Location location = null;
	        Log.i(TAG,"Location Provider : "+locationProvider);
	        if (locationProvider == null) {
	        	return getServerLocation(context);
			}
			location = locationManager.getLastKnownLocation(locationProvider);
            return location !=null ?convertAddress(context, location.getLatitude(), location.getLongitude()):getServerLocation(context);
	        
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Expects {"result": ...} whose value is itself a JSON object. A missing "result" gives ""
	 * from optString, which fails to parse. A missing key stops filling at that point, so if "ip"
	 * is absent, the country, province and city are set and mIp stays null. The country tag,
	 * country code and district are never set here.
	 */
	protected static LocalityInfo parseLocalityInfo(InputStream inputStream){
		LocalityInfo localityInfo = new LocalityInfo();
		HttpUtils httpUtils = HttpUtils.getInstance();
		byte[] bytes = httpUtils.convertIsToByteArray(inputStream);
		String str = new String(bytes);
		Log.i(TAG, "setLocalityInfo str=" + str);
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONObject jsonResult = null;
			String result = jsonObject.optString("result");
			jsonResult = new JSONObject(result);
            localityInfo.mCountry = jsonResult.getString("country");
            localityInfo.mAdminArea = jsonResult.getString("province");
            localityInfo.mLocality = jsonResult.getString("city");
            localityInfo.mIp = jsonResult.getString("ip");

		} catch (JSONException e) {
			e.printStackTrace();
			return localityInfo;
		}
		return localityInfo;
	}
	
	/**
	 * Fetches the IP-based region lookup over HTTPS and parses its JSON reply.
	 */
	public static LocalityInfo getServerLocation(Context context) {
		String url = "https://api.weatherapp.example/service/ip2region/search";
		InputStream inputStream = HttpUtils.getInstance().getInputStream(url);
		return parseLocalityInfo(inputStream);
	}

    /**
     * convert latitude and longitude to address
     * @param latitude latitude of the location
     * @param longitude longitude of the location
     */
    public static LocalityInfo convertAddress(Context context, double latitude, double longitude) {
        // The locale tells the geocoder which language to use for the returned place names.
        Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        LocalityInfo localityInfo = new LocalityInfo();
        Log.i(TAG,"convertAddress latitude= "+ latitude+",longitude="+longitude);
        try {
            List<Address> mAddresses;

            // get address from location, 1 get just one address
            mAddresses = geocoder.getFromLocation(latitude, longitude, 1);
            Log.d(TAG, "convertAddress: mAddresses " + mAddresses.toString());
            // If no address is found, or an IOException is thrown, all fields stay null and
            // isNull() is true.
            if (!mAddresses.isEmpty()) {
                Address address = mAddresses.get(0);
                Log.i(TAG,"convertAddress address="+address.toString());
                    localityInfo.mCountry = address.getCountryName();
                    localityInfo.mAdminArea = address.getAdminArea();
                    localityInfo.mLocality = address.getLocality();
                    // Address.getLocale() is the locale the geocoder was built with, so this holds
                    // that locale's country and not the position's. mCountryCode holds the
                    // position's country.
                    localityInfo.mCountryTag = address.getLocale().getCountry();
                    localityInfo.mCountryCode= address.getCountryCode();
                    localityInfo.mSubLocality= address.getSubLocality();
                Log.i(TAG,"convertAddress localityInfo="+localityInfo.toString());

            }
        } catch (IOException e) {
            Log.d(TAG, "convertAddress: IOException " + e.toString());
            e.printStackTrace();
        }
        return localityInfo;
    }
    
  
    
}
