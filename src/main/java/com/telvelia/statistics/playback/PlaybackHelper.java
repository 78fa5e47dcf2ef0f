/*
 * Maps a monitor event onto the report model, keeping the type, time and activity and copying the
 * detail map.
 */
package com.telvelia.statistics.playback;

import com.telvelia.statistics.monitor.PrismMonitor;
import com.telvelia.statistics.monitor.model.EventData;
import com.telvelia.statistics.playback.model.EventInfo;

/**
 * Turns what the monitor saw into events for the reports.
 */
public class PlaybackHelper {

    /** The event of the monitored data, or null for none or a type the reports do not know. */
    public static EventInfo convertEventInfo(EventData data) {
        // Any type other than 0, 10 or 11 returns null, so callers must handle null for unknown
        // types as well as for missing input.
        if (data == null || (data.eventType != PrismMonitor.EVENT_CLICK && data.eventType != PrismMonitor.EVENT_OPEN && data.eventType != PrismMonitor.EVENT_CLOSE)) {
            return null;
        }
        EventInfo info = new EventInfo();
        info.eventType = data.eventType;
        info.eventTime = data.eventTime;
        info.activity = data.activity;
        // putAll copies the entries into the info's own map, so later changes to data.data don't
        // reach it.
        info.eventData.putAll(data.data);
        return info;
    }
}
