/*
 * String identifiers for the player's overlay covers, one per cover kind plus a key_all entry. The
 * values are distinct lowercase strings, so each can serve as a lookup key.
 */
package com.veldevan.media.player;

public interface CoverKey {

    String ALL = "key_all";

    String LOADING_COVER = "loading_cover";

    String PLAY_COVER = "play_cover";

    String PROGRESS_COVER = "progress_cover";

    String ERROR_COVER = "error_cover";

    String CONTROLLER_COVER = "controller_cover";

    String FULL_COVER = "full_cover";

    String QUALITY_COVER = "quality_cover";

    String TIME_PICK_COVER = "time_pick_cover";

    String PANORAMA_COVER = "panorama_cover";

    String CALL_COVER = "call_cover";

    String VOICE_COVER = "voice_cover";

    String WAKEUP_COVER = "wakeup_cover";

    String SNAP_RECORD_COVER = "snap_record_cover";

}
