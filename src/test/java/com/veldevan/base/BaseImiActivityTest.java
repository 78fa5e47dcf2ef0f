/*
 * Pins down the order in which BaseImiActivity and BaseImiFragment call their set-up hooks. It
 * also checks how the activity wires its presenter and mHandler. Screen and Page override each
 * hook to append a marker to their steps list. Each test then compares that list as one string, so
 * any change in order shows up as a single mismatch. The activity test also follows the presenter
 * being attached in setup and detached on destroy.
 */
package com.veldevan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.veldevan.comm.BasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The life cycle the app's screens and fragments rest on: the order of the set-up steps, the
 * starting intent and arguments, the presenter, and messages through mHandler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseImiActivityTest {

    /**
     * An empty presenter subclass, so the test can read its mpView field before and after the view
     * is attached.
     */
    public static class Presenter extends BasePresenter<Object> {
    }

    public static class Screen extends BaseImiActivity {
        /**
         * Each hook appends its marker here in call order. toString gives the bracketed,
         * comma-separated form the assertion compares.
         */
        final List<String> steps = new ArrayList<>();
        final Presenter presenter = new Presenter();
        String extra;
        String received;

        @Override
        protected void initActivityNeed() {
            steps.add("need");
        }

        @Override
        protected void handleIntent(Intent intent) {
            steps.add("intent");
            extra = intent.getStringExtra("did");
        }

        @Override
        public BasePresenter getPresenter() {
            steps.add("presenter");
            return presenter;
        }

        @Override
        public int getLayoutId() {
            steps.add("layout");
            // The test needs no layout resource. It only records when the base class asks for one.
            return 0;
        }

        @Override
        public void initView() {
            // Records whether the presenter already points at this screen when initView runs.
            // "view:true" shows the presenter is attached before the views are set up.
            steps.add("view:" + (presenter.mpView == this));
        }

        @Override
        public void initData() {
            steps.add("data");
        }

        @Override
        public void setListener() {
            steps.add("listener");
        }

        @Override
        public void handleMessage(Message msg) {
            // Stores what and obj as "what:obj", so a message of 1001 carrying "payload" becomes
            // "1001:payload".
            received = msg.what + ":" + msg.obj;
        }
    }

    public static class Page extends BaseImiFragment {
        final List<String> steps = new ArrayList<>();

        @Override
        protected void handleBundle(Bundle bundle) {
            // Records the argument under "k". Seeing "bundle:v" first shows the arguments are
            // handled before any other hook.
            steps.add("bundle:" + bundle.getString("k"));
        }

        @Override
        protected void initFragmentNeed() {
            steps.add("need");
        }

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView() {
            // A non-null text1 proves the simple_list_item_1 layout was inflated before initView.
            steps.add("view:" + (findView(android.R.id.text1) != null));
        }

        @Override
        protected void initData() {
            steps.add("data");
        }

        @Override
        protected void setListener() {
            steps.add("listener");
        }
    }

    @Test
    public void screenSetsUpInOrderAndTalksThroughItsHandler() {
        Intent intent = new Intent().putExtra("did", "dev-1");
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class, intent).setup();
        Screen screen = controller.get();

        // Setup runs the hooks in this order: the screen's own needs, then the layout, then the
        // intent, then the presenter, which is attached by the time initView runs.
        assertEquals("[need, layout, intent, presenter, view:true, data, listener]", screen.steps.toString());
        assertEquals("dev-1", screen.extra);
        assertSame(screen, screen.activity());
        assertEquals(Color.WHITE, screen.getWindow().getStatusBarColor());

        screen.mHandler.obtainMessage(1001, "payload").sendToTarget();
        // Messages sent through mHandler are only delivered once the paused main looper runs its
        // queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1001:payload", screen.received);

        controller.pause().stop().destroy();
        // Destroy detaches the presenter from the screen and marks the screen no longer valid.
        assertNull(screen.presenter.mpView);
        assertFalse(screen.isValid());
    }

    @Test
    public void fragmentGetsItsArgumentsBeforeItsViews() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // The container needs an id so the fragment transaction can add the page into it.
        container.setId(0x7f0affff);
        host.setContentView(container);
        Page page = new Page();
        Bundle args = new Bundle();
        args.putString("k", "v");
        page.setArguments(args);
        // A fragment that has never been added counts as unadded or detached.
        assertTrue(page.unAddedOrDetached());

        // commitNow runs the transaction at once, so all of the page's hooks have run before the
        // next assertion.
        host.getSupportFragmentManager().beginTransaction().add(0x7f0affff, page).commitNow();

        assertEquals("[bundle:v, need, view:true, data, listener]", page.steps.toString());
        assertFalse(page.unAddedOrDetached());
        assertSame(host, page.activity());
    }
}
