/*
 * Defines the event names that native video views use toward JavaScript and gathers all ten of
 * them into one public array.
 */
package rn.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 该类主要用于定义事件名称
 */
public class EventNames {

    /**
     * The array lists all ten constants, but in a different order from their declarations, with
     * commCallback second. It is public, so any caller can overwrite its elements.
     */
    public static final String[] eventNames = {
            EventNameConstants.prepared,
            EventNameConstants.commCallback,
            EventNameConstants.errorChange,
            EventNameConstants.eventChange,
            EventNameConstants.modeChange,
            EventNameConstants.recordTimeChange,
            EventNameConstants.recordState,
            EventNameConstants.playCompletion,
            EventNameConstants.videoViewClick,
            EventNameConstants.videoZoomScale,
    };


    @Retention(RetentionPolicy.SOURCE)
    public @interface EventNameConstants {
        String prepared = "onPrepared";
        String errorChange = "onErrorChange";
        String eventChange = "onEventChange";
        String modeChange = "onModeChange";
        String recordTimeChange = "onRecordTimeChange";
        /**
         * The value is onIRecordState, with an extra I, so JavaScript must use exactly that name.
         */
        String recordState = "onIRecordState";
        String commCallback = "onCommCallback";
        String playCompletion = "onPlayCompletion";
        String videoViewClick = "onVideoViewClick";
        String videoZoomScale = "onVideoZoomScale";
    }

}
