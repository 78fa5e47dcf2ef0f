/*
 * Drives the home page from a simulated network location fix to its weather line. The location
 * manager gets a fix from the network provider, and the cloud is given answers for the area-code
 * call and the real-time weather call. The main page is then started with one owned device. The
 * test waits until the header text equals the formatted weather string. It then checks both
 * requests the page sent: the fix as a location string, and the area code from the first answer
 * passed on to the second call.
 */
package com.veldevan.imihomemodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page turns the phone's location into an area code, then shows its weather. */
@RunWith(RobolectricTestRunner.class)
public class HomeWeatherTest {

    @Test
    public void homeHeaderShowsTheWeatherOfThePhonesLocation() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        shadowOf(locations).simulateLocation(here);
        // Both answers are set before the page starts, because the page asks for the area code
        // once it has the fix and then asks for the weather of that code.
        TheProgram.answer("api/app/weather/ad_code", "{\"adcode\":\"110000\"}");
        TheProgram.answer("api/app/weather/real", "{\"city\":\"Beijing\",\"temperature\":\"21\",\"humidity\":\"40%\",\"weather\":\"Sunny\"}");

        ImiHomeMainActivity main = TheProgram.startWithDevices(
                "[{\"iotId\":\"iot-1\",\"productKey\":\"pk-1\",\"nickName\":\"Lamp\",\"status\":1,\"owned\":1}]");

        TextView weather = main.findViewById(R.id.last_seen);
        String expected = main.getString(R.string.home_main_weather, "Beijing", "Sunny", "21", "40%");
        // The text only appears after two network round trips, so it is polled until it matches
        // rather than read once.
        TheProgram.waitUntil("the home header to show the weather in Beijing", () -> expected.contentEquals(weather.getText()));
        assertEquals(expected, weather.getText().toString());
        // The location is sent longitude first, each value with six decimals, joined by " ," and
        // ending in a space: 116.4 and 39.9 become "116.400000 ,39.900000 ".
        assertEquals("116.400000 ,39.900000 ", JSON.parseObject(TheProgram.request("api/app/weather/ad_code").getBody().readUtf8()).getString("location"));
        assertEquals("110000", JSON.parseObject(TheProgram.request("api/app/weather/real").getBody().readUtf8()).getString("adcode"));
    }
}
