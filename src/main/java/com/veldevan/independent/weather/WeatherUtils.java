/*
 * Fetches an XML weather report for a city code and reads the city, temperature, humidity and
 * condition from it with a pull parser. The code used for the query is copied into cityurl.
 */
package com.veldevan.independent.weather;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherUtils {
	
	public static final String TAG = "WeatherUtils";

	/**
	 * 
	 * @param cityID 城市编号
	 * @return
	 * 接口 ： http://wthrcdn.etouch.cn/WeatherApi?citykey=
	 */
	public static WeatherInfo getCurWeather(String cityID){
		// If fetching or parsing throws, this blank instance is returned, with only cityurl set.
		WeatherInfo weatherInfo = new WeatherInfo();
		String url = "http://wthrcdn.etouch.cn/WeatherApi?citykey="+cityID;
		InputStream inputStream = HttpUtils.getInstance().getInputStream(url);
		try {
			weatherInfo = parseWeatherInfo(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		weatherInfo.cityurl =  cityID;
		Log.d(TAG,weatherInfo.toString());
		return weatherInfo;
	}
	
	public static WeatherInfo parseWeatherInfo(InputStream inputStream) throws IOException, XmlPullParserException {
		WeatherInfo weatherInfo = new WeatherInfo();
		XmlPullParser parser = Xml.newPullParser();
		// Decodes the stream as UTF-8.
		parser.setInput(inputStream, "utf-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			// 开始元素事件
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				// city, wendu and shidu are overwritten on each occurrence, so the last one in the
				// document wins.
				if (name.equals("city")) {
					// nextText reads up to the matching end tag, so the next() call below
					// continues after this element.
					name = parser.nextText();
					weatherInfo.cityname = name;
				}
				else if (name.equals("wendu")) {
                    name = parser.nextText();
                    weatherInfo.wendu = name;
	            }
				else if (name.equals("shidu")) {
                    name = parser.nextText();
                    weatherInfo.shidu = name;
	            }
				else if (name.equals("type") && TextUtils.isEmpty(weatherInfo.weather)) {
                    name = parser.nextText();
                    weatherInfo.weather = name;
	            }
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return weatherInfo;
	}
	
}
