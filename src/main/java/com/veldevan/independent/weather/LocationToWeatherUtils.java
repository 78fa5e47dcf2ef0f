/*
 * Gets current weather for the device. It formats the last known coarse fix as
 * "longitude,latitude", asks the backend for an administrative code, then asks for real-time
 * weather with that code. Each step runs asynchronously and passes its failure straight to the
 * caller's callback, so the caller gets exactly one result from the chain. The location manager is
 * kept in a static field that each call overwrites.
 */
package com.veldevan.independent.weather;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.internal.LinkedTreeMap;
import com.fentaria.loglib.Ilog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LocationToWeatherUtils {

	public static final String TAG = "LocationUtils";

	static LocationToWeatherUtils instance;

	private LocationToWeatherUtils() {

	}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists yet.
	 */
	public static LocationToWeatherUtils getInstance() {
		if (instance == null) {
			synchronized (LocationToWeatherUtils.class) {
				if (instance == null) {
					instance = new LocationToWeatherUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * Posts {"location": locations} and expects a JSON map with an "adcode" entry. All failures
	 * are reported with code -1.
	 */
	public void getAreaCode(String locations, final ImiCallback<String> callback) {
		JSONObject object = new JSONObject();
		object.put("location", locations);
		ILNetItem netItem = new ILNetItem.Builder().apiUrl("/api/app/weather/ad_code").params(String.valueOf(object)).create();
		ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
			@Override
			public void onFailed(ILException error) {
				Ilog.e(TAG, "getWeatherAreaCode: " + error.getInfo());
				callback.onFailed(-1, error.getInfo());
			}

			@Override
			public void onSuccess(String json) {
				Object areacode = ILJsonUtils.fromJson(json, Object.class);
				if (areacode == null) {
					Ilog.e(TAG, "getWeatherAreaCode: areacode == null");
					callback.onFailed(-1, "getAreaCode is null");
				} else {
					try {
						// A response that is not a map throws ClassCastException, and a missing
						// "adcode" throws NullPointerException. Both are caught and turned into
						// onFailed.
						String adCode = ((LinkedTreeMap) areacode).get("adcode").toString();
						callback.onSuccess(adCode);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailed(-1, e.getMessage());
					}
				}
			}
		});
	}


	/**
	 * Uses only the cached last fix of the best enabled coarse, low-power provider and never
	 * requests a fresh one. If no provider or no cached fix exists, the method fails at once.
	 * Exceptions such as a missing location permission are only printed, and the callback is then
	 * never called.
	 */
	public void getWeatherInfo(Context context, final ImiCallback<WeatherInfo> callback) {
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			String locationProvider = locationManager.getBestProvider(criteria, true);
			Log.i(TAG, "Location Provider is " + locationProvider);
			if (locationProvider == null) {
				callback.onFailed(-1,"privider is null");
			} else {
				Location location = locationManager.getLastKnownLocation(locationProvider);
				if (location == null) {
					callback.onFailed(-1, "location is null");
					return;
				}
				// Locale.US forces '.' as the decimal separator. The pattern's trailing space is a
				// literal suffix, so longitude 116.4 and latitude 39.9 become "116.400000
				// ,39.900000 ".
				DecimalFormat df = new DecimalFormat("0.000000 ", new DecimalFormatSymbols(Locale.US));
				String locations = df.format(location.getLongitude()) + "," + df.format(location.getLatitude());
				getAreaCode(locations, new ImiCallback<String>() {
					@Override
					public void onFailed(int code, String msg) {
						callback.onFailed(code, msg);
					}

					@Override
					public void onSuccess(String weatherCode) {
						getWeatherWithAdcode(weatherCode, new ImiCallback<WeatherInfo>() {
							@Override
							public void onFailed(int code, String msg) {
								callback.onFailed(code, msg);
							}

							@Override
							public void onSuccess(WeatherInfo weatherInfo) {
								callback.onSuccess(weatherInfo);
							}
						});
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A response that parses to null is reported as onSuccess(null), not as a failure, so callers
	 * must handle a null WeatherInfo. Any missing key of the four read throws and is turned into
	 * onFailed. cityurl is left unset.
	 */
	public void getWeatherWithAdcode(String adcode, final ImiCallback<WeatherInfo> callback) {
		JSONObject object = new JSONObject();
		object.put("adcode", adcode);
		ILNetItem netItem = new ILNetItem.Builder().apiUrl("/api/app/weather/real").params(String.valueOf(object)).create();
		ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
			@Override
			public void onFailed(ILException error) {
				callback.onFailed(-1, error.getInfo());
			}

			@Override
			public void onSuccess(String json) {
				Object roladInfo = ILJsonUtils.fromJson(json, Object.class);
				WeatherInfo info = new WeatherInfo();
				if (roladInfo == null) {
					callback.onSuccess(null);
				} else {
					try {
						LinkedTreeMap data = (LinkedTreeMap) roladInfo;
                        info.cityname = data.get("city").toString();
                        info.wendu = data.get("temperature").toString();
                        info.shidu = data.get("humidity").toString();
                        info.weather = data.get("weather").toString();
						callback.onSuccess(info);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailed(-1, e.getMessage());
					}
				}
			}
		});
	}
	private static volatile LocationManager locationManager;

}
