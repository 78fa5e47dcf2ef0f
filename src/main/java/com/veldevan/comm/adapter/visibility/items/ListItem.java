/*
 * Declares the two calls a list row receives as it gains or loses the active place, each with the
 * row's view and position.
 */
package com.veldevan.comm.adapter.visibility.items;

import android.view.View;

/**
 * A list row that is told when it becomes the active (most visible) row and when it stops
 * being so.
 */
public interface ListItem {

    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int lastActiveViewPosition);
}
