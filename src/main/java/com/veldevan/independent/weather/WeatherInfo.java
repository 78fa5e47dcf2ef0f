/*
 * Plain holder for one weather reading: city, temperature, humidity, condition and the query code,
 * all kept as the raw strings the sources return.
 */
package com.veldevan.independent.weather;

public class WeatherInfo {
	
	/**
	 * 城市名称
	 */
	public String cityname;
	
	/**
	 * 气温
	 */
	public String wendu;
	
	/**
	 * 湿度
	 */
	public String shidu;
	
	/**
	 * 天气
	 */
	public String weather;
	
	/**
	 * 查询天气所用的城市编号
	 */
	public  String cityurl;

	@Override
	public String toString() {
		return "WeatherInfo{" +
				"cityname=" + cityname +
				", wendu='" + wendu + '\'' +
				", shidu='" + shidu + '\'' +
				", weather='" + weather + '\'' +
				", cityurl='" +cityurl+
				'}';
	}
}
