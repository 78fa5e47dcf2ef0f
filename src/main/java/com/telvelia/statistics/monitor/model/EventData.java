/*
 * Fixed header of a monitored event (type code, epoch ms, activity) plus a mutable detail map,
 * which the monitor fills after construction and listeners read as plain strings.
 */
package com.telvelia.statistics.monitor.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One thing the monitor saw: a tap (0), a screen opened (10) or closed (11), when (ms), on
 * which activity, and its details (an: activity name, w: window, vi: view id, vp: view path,
 * vr: view reference).
 */
public class EventData {
    public final int eventType;
    public final long eventTime;
    /**
     * Typed as Object; holders keep a reference to the activity itself.
     */
    public final Object activity;
    public final Map<String, String> data = new HashMap<>();

    public EventData(int eventType, long eventTime, Object activity) {
        this.eventType = eventType;
        this.eventTime = eventTime;
        this.activity = activity;
    }

    @Override
    public String toString() {
        return "EventData{type=" + eventType + ", time=" + eventTime + ", data=" + data + '}';
    }
}
