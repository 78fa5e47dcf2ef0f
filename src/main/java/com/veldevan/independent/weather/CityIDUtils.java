/*
 * Resolves a region code for a place by chaining three JSON lookups fetched over HTTP. The
 * national list gives a province code, that province's list gives a station code, and the combined
 * code's list gives an area code. Each step matches by checking whether the caller's place name
 * contains a listed name. getCityID then joins the codes into one string, and it stops at the
 * deepest level that matched.
 */
package com.veldevan.independent.weather;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CityIDUtils {
	
	public static final String TAG = "CityIDUtils";

	/**
	 * Reads a JSON object of code/name pairs and looks for the entry whose name is part of cityName.
	 * @param inputStream response of a weather.com.cn city list
	 * @param cityName name to match
	 * @return the matching code, or null
	 */
	protected static String matchCityId(InputStream inputStream, String cityName){
		HttpUtils httpUtils = HttpUtils.getInstance();
		byte[] bytes = httpUtils.convertIsToByteArray(inputStream);
		// Decodes the bytes with the platform default charset.
		String str = new String(bytes);

		try {
			getStringToMap(str);
			JSONObject jsonObject = new JSONObject(str);
			Iterator<?> it= jsonObject.keys();
			while (it.hasNext()) {
				String key = String.valueOf(it.next().toString());
				String value = jsonObject.get(key).toString();
				if (cityName.contains(value)) {
					return key;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches the list for the joined province+station code and matches the district name against
	 * it.
	 */
	public static String getAreaID(String cityID, String adressText){
		String url = "http://www.weather.com.cn/data/city3jdata/station/"+cityID+".html";
		InputStream stream = HttpUtils.getInstance().getInputStream(url);
		return CityIDUtils.matchCityId(stream,adressText);
	}

	/**
	 * Example trace: with provId "1", stationID "02" and a matched area "03", the result is
	 * "10203". When stationID is "00", the result is "10300". With no locality, or no station
	 * match, only provId is returned. With no district match, the area falls back to "01".
	 */
	public static String getCityID(String adminArea, String locality, String subLocality) {
		String provId = CityIDUtils.getprovshiID(adminArea);
		String areaID = "01";
		String stationID = "";
		String cityId;
		if (locality != null) {
			stationID = CityIDUtils.getStationID(provId, locality);
			if (stationID == null) return provId;
			cityId = provId + stationID;
			if (subLocality != null) {
				String newAreaID = getAreaID(cityId, subLocality);
				if (newAreaID != null) areaID = newAreaID;
			}
		} else {
			cityId = provId;
			areaID = "";
		}
		if (TextUtils.isEmpty(stationID)) return cityId;
		Log.d(TAG,"provId="+provId+",localityId=,subLocalityId="+areaID);
		// station "00" puts the area code before the station code
		if (stationID.equals("00")) return provId+areaID+stationID;
		return provId+stationID+areaID;
	}
	
	/**
	 * 
	 * @param provId province code
	 * @param cityName name to match
	 * @return code from http://www.weather.com.cn/data/city3jdata/provshi/"+provId+".html
	 */
	public static String getStationID(String provId, String cityName){
		String url = "http://www.weather.com.cn/data/city3jdata/provshi/"+provId+".html";
		InputStream stream = HttpUtils.getInstance().getInputStream(url);
		return CityIDUtils.matchCityId(stream,cityName);
	}
	
	/**
	 * Splits on commas and then on colons, and maps the text after the first colon to the text
	 * before it. A piece without a colon throws ArrayIndexOutOfBoundsException. Duplicate
	 * right-hand parts keep the last one seen.
	 */
	public static Map<String, Object> getStringToMap(String str) {
		String[] pairs;
		pairs = str.split(",");
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i++) {
			String[] pair;
			pair = pairs[i].split(":");
			map.put(pair[1], pair[0]);
		}
		return map;
	}

	
	/**
	 * Matches the region name against the national list to get the province code that the other
	 * lookups are built on.
	 */
	public static  String getprovshiID(String adminArea){
		String url = "http://www.weather.com.cn/data/city3jdata/china.html";
		InputStream stream = HttpUtils.getInstance().getInputStream(url);
		return matchCityId(stream, adminArea);
	}

}
