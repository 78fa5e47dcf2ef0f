/*
 * Sorts TimeItem objects by ascending startTime; items with equal start times compare as 0.
 */
package com.melvenex.cameralib.model;

import java.util.Comparator;

public class TimeItemComparator implements Comparator<TimeItem> {
    @Override public int compare(TimeItem lhs, TimeItem rhs) {
        if (lhs.startTime == rhs.startTime) {
            return 0;
        } else {
            return lhs.startTime > rhs.startTime ? 1 : -1;
        }
    }
}
