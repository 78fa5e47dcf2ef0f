/*
 * Mutable report-side twin of EventData: every field is public and written directly by
 * PlaybackHelper, and the detail map starts empty rather than null.
 */
package com.telvelia.statistics.playback.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A monitored event as the reports use it: its type (0 tap, 10 screen opened, 11 closed),
 * time (ms), activity and details.
 */
public class EventInfo {
    public int eventType;
    public long eventTime;
    public Object activity;
    public Map<String, String> eventData = new HashMap<>();

    @Override
    public String toString() {
        return "EventInfo{type=" + eventType + ", time=" + eventTime + ", data=" + eventData + '}';
    }
}
