/*
 * Keeps at most one lifecycle listener per integer position and passes fragment resume and pause
 * events to the listener at that position.
 */
package com.veldevan.comm.manager;

import com.veldevan.comm.IActivityListener;

import java.util.HashMap;
import java.util.Map;

public class ActivityListenerManager {

    private Map<Integer, IActivityListener> listenerMap = new HashMap<>();

    public ActivityListenerManager() {
    }

    /***
     * 存入监听
     *
     * @param position
     * @param listener
     */
    public void putIActivityListener(int position, IActivityListener listener) {
        // Registering at a position that is already taken replaces the earlier listener.
        listenerMap.put(position, listener);
    }

    public void clear() {
        listenerMap.clear();
    }

    /***
     * resume 通知对应监听
     *
     * @param position
     */
    public void notifyOnFragmentResume(int position) {
        IActivityListener listener = listenerMap.get(position);
        // A position with no listener is ignored.
        if (listener != null) {
            listener.onFragmentResume();
        }
    }

    /***
     * pause 通知对应监听
     *
     * @param position
     */
    public void notifyOnFragmentPause(int position) {
        // Scans every entry, but keys are unique, so at most one listener is called: the same one
        // a direct lookup would find.
        for (Map.Entry<Integer, IActivityListener> item : listenerMap.entrySet()) {
            IActivityListener listener = item.getValue();
            if (item.getKey() == position && listener != null) {
                listener.onFragmentPause();
            }
        }
    }
}
