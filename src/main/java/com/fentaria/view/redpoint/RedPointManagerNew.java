/*
 * Process-wide singleton keeping, per tag, a list of listeners and the last computed show flag.
 * Registering, unregistering and notifying each recompute that tag by asking every listener. All
 * methods lock the instance, so listener callbacks run under that lock.
 */
package com.fentaria.view.redpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which red points (by tag) are showing: each tag is shown while any listener registered for it
 * says so, worked out again whenever a change is notified.
 */
public class RedPointManagerNew {

    public interface RedPointListener {
        boolean isRedPointShow(String tag);

        void onLoginOut();

        void onViewClicked(String tag);
    }

    private static final RedPointManagerNew INSTANCE = new RedPointManagerNew();
    private final Map<String, List<RedPointListener>> mListeners = new HashMap<>();
    private final Map<String, Boolean> mShowing = new HashMap<>();

    public static RedPointManagerNew getInstance() {
        return INSTANCE;
    }

    public synchronized void registerListener(String tag, RedPointListener listener) {
        List<RedPointListener> list = mListeners.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(tag, list);
        }
        // A listener registered twice is asked twice; each remove drops one copy.
        list.add(listener);
        notifyRedPointChanged(tag);
    }

    public synchronized void unregisterListener(String tag, RedPointListener listener) {
        List<RedPointListener> list = mListeners.get(tag);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                // Only tags with listeners stay as keys; notifying such a tag stores false.
                mListeners.remove(tag);
            }
        }
        notifyRedPointChanged(tag);
    }

    public synchronized void notifyRedPointChanged(String tag) {
        boolean show = false;
        List<RedPointListener> list = mListeners.get(tag);
        if (list != null) {
            for (RedPointListener listener : list) {
                // Non-short-circuit or: every listener is asked even after one returns true.
                show |= listener.isRedPointShow(tag);
            }
        }
        mShowing.put(tag, show);
    }
}
