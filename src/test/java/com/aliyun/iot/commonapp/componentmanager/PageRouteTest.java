/*
 * Initialises ComponentManager, then sends one URL at a time through the Router from a plain
 * activity and compares the class of the activity each URL starts.
 */
package com.aliyun.iot.commonapp.componentmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The routes whose page and component method are named differently reach their page: an
 * "Activity" ending the method has not, and the pages the component names otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRouteTest {

    /**
     * Returns null when no activity started, so a missing route fails as a plain assertion
     * mismatch rather than a NullPointerException.
     */
    private static String opened(Activity from, String url) {
        Router.getInstance().toUrl(from, url, new Bundle());
        // getNextStartedActivity consumes the recorded start, so each call sees only the start
        // caused by its own URL.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void routesReachTheirPages() {
        // Done before any toUrl call, so every route is resolved against the initialised manager.
        ComponentManager.getInstance().init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("com.veldevan.imihome.activity.MessageActivity", opened(from, "link://app/pages/toMessageActivity"));
        assertEquals("com.veldevan.imihome.activity.link.bindsuccess.BindAndUseActivity", opened(from, "link://app/pages/toBindAndUseActivity"));
        // These URLs name the page differently from the activity class, so each expected class is
        // spelled out in full.
        assertEquals("com.veldevan.independent.ui.share.CommShareDeviceListActivity", opened(from, "link://app/pages/toDeviceSharePage"));
        assertEquals("com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity", opened(from, "link://app/pages/toCloudBuyActivity"));
        assertEquals("com.veldevan.iot.aep.oa.page.register.NewRegistActivity", opened(from, "link://account/pages/regist"));
        assertEquals("com.veldevan.imihome.activity.link.BindResultActivity", opened(from, "link://app/pages/toBindResultPage"));
    }
}
