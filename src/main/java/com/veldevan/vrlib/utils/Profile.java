/*
 * Reads configuration values from a properties raw resource, loading it lazily into a static cache
 * on first lookup. Each typed getter goes through getStringParam and parses the text, falling back
 * to the default on a missing key or any parse error.
 */
package com.veldevan.vrlib.utils;

import android.content.Context;
import android.util.Log;

import com.veldevan.vrlib.R;

import java.io.InputStream;
import java.util.Properties;

public class Profile {

	/**
	 * Shared by all callers; null until loaded, and set back to null if loading fails, which makes
	 * the next lookup try again.
	 */
	private static Properties properties;
	private static final String logTag = "vrlib.Profile";

	private static void loadDefaultProperties(Context context) {
		loadProperties(context, R.raw.config);
	}

	public static double getDoubleParam(Context context, String key, double defVal) {
		try {
			String val = getStringParam(context, key, null);
			if (val != null) {
				return Double.parseDouble(val);
			}
		} catch (Exception e) {
			// do nothing
		}
		return defVal;
	}

	public static float getFloatParam(Context context, String key, float defVal) {
		try {
			String val = getStringParam(context, key, null);
			if (val != null) {
				return Float.parseFloat(val);
			}
		} catch (Exception e) {
			// do nothing
		}
		return defVal;
	}

	public static int getIntParam(Context context, String key, int defVal) {
		try {
			String val = getStringParam(context, key, null);
			if (val != null) {
				return Integer.parseInt(val);
			}
		} catch (Exception e) {
			// do nothing
		}
		return defVal;
	}

	public static short getShortParam(Context context, String key, short defVal) {
		try {
			String val = getStringParam(context, key, null);
			if (val != null) {
				// Out-of-range or non-numeric text, e.g. "70000", throws NumberFormatException,
				// which is caught so defVal is returned.
				return Short.parseShort(val);
			}
		} catch (Exception e) {
			// do nothing
		}
		return defVal;
	}

	public static String getStringParam(Context context, String key, String defVal) {
		if (properties == null) {
			loadDefaultProperties(context);
		}
		return (properties == null) ? defVal : properties.getProperty(key, defVal);
	}

	public static void loadProperties(Context context, int propAssetId) {
		try {
			// A new Properties replaces any earlier one, so a later call to loadProperties swaps
			// the whole configuration.
			properties = new Properties();
			InputStream raw = context.getResources().openRawResource(propAssetId);
			properties.load(raw);
		} catch (Exception e) {
			Log.e(logTag, "load profile error", e);
			properties = null;
		}
	}
}
