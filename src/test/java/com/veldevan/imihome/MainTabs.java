/*
 * Finds a bottom-bar tab by comparing each child's text with the resolved title string, clicks the
 * match and lets the main looper run.
 */
package com.veldevan.imihome;

import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevan.imihome.activity.ImiHomeMainActivity;

/** Test support: taps a tab of the main page's bottom bar by its title, as a person does. */
public final class MainTabs {
    private MainTabs() {
    }

    public static void tap(ImiHomeMainActivity main, int titleId) {
        ViewGroup bar = main.findViewById(R.id.main_tab_bar);
        String title = main.getString(titleId);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child of the bar is cast to TextView. contentEquals compares the characters,
            // so a styled CharSequence still matches its plain title.
            if (title.contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                bar.getChildAt(i).performClick();
                // Idling runs the tab switch that the click posts, before the caller looks at the
                // new tab.
                TheProgram.idle();
                return;
            }
        }
        throw new AssertionError("the main page has no tab " + title);
    }
}
