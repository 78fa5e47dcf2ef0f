/*
 * Checks how PluginMgr's process-wide singleton routes intents to plugins by their action. Plugin
 * records the action of each intent it receives, and tags calls that came with a content view, so
 * the test can see which plugin got which message. Because the manager is shared, tearDown clears
 * it so that these registrations do not leak into other tests.
 */
package com.veldevan.framwork.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A device plugin's push and page messages reach the plugin registered for their action: the
 * first registration for an action holds, and unknown actions or no intent reach no plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginMgrTest {

    /**
     * Records only through the two onReceive overloads; the remaining handlers do nothing, and the
     * push handler answers false.
     */
    static class Plugin implements IPluginMessage {
        final List<String> got = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent.getAction());
        }

        @Override
        public void onReceive(Context context, Intent intent, View contentView) {
            got.add(intent.getAction() + "+view");
        }

        @Override
        public void doHandleExitMessage(Intent message, Context context) {
        }

        @Override
        public boolean doHandlePushMessage(Intent message, Context context) {
            return false;
        }

        @Override
        public void doHandleStartMessage(Intent message, Context context, View contentView) {
        }
    }

    @After
    public void tearDown() {
        PluginMgr.getInstance().clear();
    }

    @Test
    public void messagesGoToTheFirstPluginRegisteredForTheirAction() {
        Context context = RuntimeEnvironment.getApplication();
        Plugin camera = new Plugin();
        Plugin later = new Plugin();
        PluginMgr mgr = PluginMgr.getInstance();
        mgr.addSupportPlugin("camera.model", camera);
        // A second registration for the same action does not replace the first.
        mgr.addSupportPlugin("camera.model", later);

        mgr.pluginPushMessage(context, new Intent("camera.model"));
        mgr.pluginReceive(context, new Intent("camera.model"), new View(context));
        // An action with no plugin and a null intent are both dropped without an error.
        mgr.pluginPushMessage(context, new Intent("lock.model"));
        mgr.pluginPushMessage(context, null);

        // Only the two camera.model messages arrived: the push went to the overload without a
        // view, and pluginReceive went to the one with a view.
        assertEquals(2, camera.got.size());
        assertEquals("camera.model", camera.got.get(0));
        assertEquals("camera.model+view", camera.got.get(1));
        assertEquals(0, later.got.size());

        // After removal the action is free again, so the later plugin can register and now
        // receives the push.
        mgr.removeSupportPlugin("camera.model");
        mgr.addSupportPlugin("camera.model", later);
        mgr.pluginPushMessage(context, new Intent("camera.model"));
        assertEquals(1, later.got.size());
    }
}
