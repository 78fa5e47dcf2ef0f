/*
 * Follows WifiDelegate through two connects, driving the callbacks by hand from the shadow
 * ConnectivityManager's registered list. The first connect registers one network request; its
 * onAvailable reports success and binds the process to the network. unregisterNetworkCallback then
 * removes the request and undoes the binding. The second connect's request gets onUnavailable,
 * which reports the error and leaves no callback registered.
 */
package com.veldevan.link.telvelia.wifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Joining a sub-device's hotspot for a gateway bind (SubDeviceBinder): the app asks the system for
 * that network, sends its traffic through it once it is up, and gives the traffic back when done.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDelegateTest {

    @Test
    public void hotspotNetworkCarriesTheAppUntilReleased() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> events = new ArrayList<>();
        List<Network> available = new ArrayList<>();
        WifiDelegate delegate = new WifiDelegate(new WifiDelegate.WifiDelegateCall() {
            @Override
            public void error(String tip) {
                events.add("error " + tip);
            }

            @Override
            public void success(WifiDelegate.ConnectState state, @NonNull Network network) {
                events.add("success " + state);
                available.add(network);
            }

            @Override
            public void lost(Network network) {
                events.add("lost");
            }
        }, RuntimeEnvironment.getApplication());

        delegate.connect("imi_gw_A1B2C3", "12345678");
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        // The only registered callback is the request made by connect, and calling it directly
        // plays the system's part.
        ConnectivityManager.NetworkCallback request = shadowOf(cm).getNetworkCallbacks().iterator().next();

        // Any network handle will do; assertSame then checks that this very object is the one
        // bound.
        Network hotspot = ShadowNetwork.newInstance(42);
        request.onAvailable(hotspot);
        assertEquals(List.of("success Available"), events);
        assertSame(hotspot, cm.getBoundNetworkForProcess());

        delegate.unregisterNetworkCallback();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        // After release no traffic stays pinned to the hotspot: the process binding goes with the
        // callback.
        assertNull(cm.getBoundNetworkForProcess());

        // a second connect after the hotspot went away asks again
        delegate.connect("imi_gw_A1B2C3", "12345678");
        ConnectivityManager.NetworkCallback again = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // onUnavailable alone, with no unregister call, must leave the callback list empty, so the
        // delegate removes its request itself on this path, reporting the error text unavailable.
        again.onUnavailable();
        assertEquals(List.of("success Available", "error unavailable"), events);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
