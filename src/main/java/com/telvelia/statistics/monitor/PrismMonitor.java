/*
 * Keeps one process-wide monitor that turns activity lifecycle callbacks and window touch events
 * into EventData for the registered listeners. init registers the lifecycle callbacks once. Each
 * created activity has its window callback wrapped so its taps can be seen, and its creation and
 * destruction become open and close events. start and stop only gate emit, so nothing reaches
 * listeners until start is called, and events raised while stopped are dropped, not queued. A tap
 * resolves on ACTION_UP to the deepest clickable view under the finger in the decor view.
 */
package com.telvelia.statistics.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.WindowCallbackWrapper;

import com.telvelia.statistics.monitor.model.EventData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the app while started: each screen opened (10) and closed (11), and each tap on a
 * clickable view (0), handed to the listeners as EventData.
 */
public class PrismMonitor {
    public static final int EVENT_CLICK = 0;
    public static final int EVENT_OPEN = 10;
    public static final int EVENT_CLOSE = 11;

    public interface OnPrismMonitorListener {
        void onEvent(EventData data);
    }

    private static final PrismMonitor INSTANCE = new PrismMonitor();
    /**
     * Copy-on-write lets listeners be added or removed, even from inside onEvent, without
     * disturbing an emit that is iterating.
     */
    private final List<OnPrismMonitorListener> mListeners = new CopyOnWriteArrayList<>();
    private Application mApplication;
    /**
     * Volatile, so a start or stop from any thread is seen by the UI-thread callbacks.
     */
    private volatile boolean mStarted;

    public static PrismMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The synchronized check makes init take effect once; later calls, even with another
     * Application, are ignored.
     */
    public synchronized void init(Application application) {
        if (mApplication != null) {
            return;
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Only activities created after init are wrapped, so screens already open at init
                // report no taps.
                watchTaps(activity);
                emit(page(EVENT_OPEN, activity));
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                emit(page(EVENT_CLOSE, activity));
            }
        });
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void addOnPrismMonitorListener(OnPrismMonitorListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeOnPrismMonitorListener(OnPrismMonitorListener listener) {
        mListeners.remove(listener);
    }

    private void emit(EventData data) {
        // The started flag is checked at send time, so events raised while stopped are discarded.
        if (!mStarted) {
            return;
        }
        for (OnPrismMonitorListener listener : mListeners) {
            listener.onEvent(data);
        }
    }

    /**
     * Page events carry the full class name under an and the simple name under w; the time is
     * taken when the event is built.
     */
    private static EventData page(int type, Activity activity) {
        EventData data = new EventData(type, System.currentTimeMillis(), activity);
        data.data.put("an", activity.getClass().getName());
        data.data.put("w", activity.getClass().getSimpleName());
        return data;
    }

    private void watchTaps(final Activity activity) {
        final Window window = activity.getWindow();
        Window.Callback callback = window.getCallback();
        // Skipping an existing TapCallback keeps a window from being wrapped twice and reporting
        // each tap twice; a window without a callback is left alone.
        if (callback == null || callback instanceof TapCallback) {
            return;
        }
        // The wrapper passes every event on to the original callback, so the app's own touch
        // handling is unchanged.
        window.setCallback(new TapCallback(callback, activity));
    }

    private class TapCallback extends WindowCallbackWrapper {
        private final Activity mActivity;

        TapCallback(Window.Callback wrapped, Activity activity) {
            super(wrapped);
            mActivity = activity;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only the finger lifting completes a tap; checking mStarted first avoids walking the
            // view tree while stopped.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && mStarted) {
                // Raw coordinates are used because they are matched against each view's global
                // visible rect.
                View target = findClickable(mActivity.getWindow().getDecorView(), (int) event.getRawX(), (int) event.getRawY());
                if (target != null) {
                    emit(tap(mActivity, target));
                }
            }
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Depth-first search: a view counts only when it is visible and its visible rect holds the
     * point. Children are tried last to first, since later children draw on top by default, and
     * the deepest clickable hit wins; when the hit child isn't clickable, its nearest clickable
     * ancestor under the point is returned, or null if there is none.
     */
    private static View findClickable(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findClickable(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    private static EventData tap(Activity activity, View view) {
        EventData data = new EventData(EVENT_CLICK, System.currentTimeMillis(), activity);
        data.data.put("w", activity.getClass().getSimpleName());
        // vp is the class path from the root, vi is the id's resource name when there is one, and
        // vr is the view's simple class name.
        data.data.put("vp", viewPath(view));
        String idName = idName(view);
        if (idName != null) {
            data.data.put("vi", idName);
        }
        data.data.put("vr", view.getClass().getSimpleName());
        return data;
    }

    private static String idName(View view) {
        // Views without an id get no vi key.
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            // Gives the id's entry name without package or type; an id with no resource entry
            // throws NotFoundException and also yields null.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Walks up while the parent is a View, prefixing each simple class name: a Button in a
     * LinearLayout in a FrameLayout whose parent isn't a View gives
     * FrameLayout/LinearLayout/Button.
     */
    private static String viewPath(View view) {
        StringBuilder path = new StringBuilder(view.getClass().getSimpleName());
        Object parent = view.getParent();
        while (parent instanceof View) {
            path.insert(0, ((View) parent).getClass().getSimpleName() + "/");
            parent = ((View) parent).getParent();
        }
        return path.toString();
    }
}
