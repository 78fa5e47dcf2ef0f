/*
 * Keeps weak references to a flow's activities in the order they were added. clear finishes all of
 * them, and removeWithoutTarget finishes all but one class, without the list keeping collected
 * screens alive.
 */
package com.veldevan.common.utils.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The screens of one flow (such as binding a device), so the flow can close them together.
 * Screens are held weakly.
 */
public class ActivityStack {
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public void addActivity(Activity activity) {
        mActivities.add(new WeakReference<>(activity));
    }

    /** Finishes every screen of the flow and forgets them. */
    public void clear() {
        for (WeakReference<Activity> ref : mActivities) {
            Activity activity = ref.get();
            // Screens that were already collected are skipped. The isFinishing check stops a
            // screen that was added twice from being finished a second time.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    /** Finishes every screen of the flow except those of the class, which stay in the stack. */
    public void removeWithoutTarget(Class clz) {
        Iterator<WeakReference<Activity>> it = mActivities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            // Entries whose activity was collected are dropped on the way through.
            if (activity == null) {
                it.remove();
            } else if (!activity.getClass().equals(clz)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                it.remove();
            }
        }
    }
}
