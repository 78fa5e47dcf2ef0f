/*
 * Keeps activities in groups under string keys, one ActivityStack per key, inside a single
 * process-wide instance returned by getInstance. Callers fill a group with addStack. They empty it
 * with removeStack, which clears the stack before dropping its key, or empty every group with
 * clear.
 */
package com.veldevan.common.utils.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityManager {
    private final Map<String, ActivityStack> activities = new HashMap<>();
    private static ActivityManager instance = null;

    public static final String ACTIVITY_STACK_BIND = "activity_stack_bind";

    /**
     * The first null check skips the lock once the instance exists, and the second one inside the
     * lock stops two threads that race on the first call from each creating an instance.
     */
    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stack is created on the first activity for a key, and putting back an existing stack
     * only maps the key to the same object again.
     */
    public void addStack(String key, Activity activity) {
        Log.d("resolveActivity","addStack: "+key+"activity"+activity);
        ActivityStack activityStack = activities.get(key);
        if (activityStack == null) {
            activityStack = new ActivityStack();
        }
        activityStack.addActivity(activity);
        activities.put(key, activityStack);
    }

    public void clear() {
        // Iterates over a copy of the keys, since removeStack removes from the same HashMap.
        for (String key : new ArrayList<>(activities.keySet())) {
            this.removeStack(key);
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null key finds a stack stored under null.
     */
    public boolean existsStack(String key) {
        for (String stack : activities.keySet()) {
            if (TextUtils.equals(stack, key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unknown key is ignored.
     */
    public void removeStack(String key) {
        Log.d("resolveActivity","removeStack: "+key);
        ActivityStack activityStack = activities.get(key);
        if (activityStack != null) {
            activityStack.clear();
            activities.remove(key);
        }
    }

    /**
     * Does nothing when no stack is stored under the key; otherwise passes the class to that
     * stack.
     */
    public void removeWithoutTarget(String stack, Class clz) {
        ActivityStack activityStack = activities.get(stack);
        if (activityStack != null) {
            activityStack.removeWithoutTarget(clz);
        }
    }
}
