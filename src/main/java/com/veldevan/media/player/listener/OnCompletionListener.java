/*
 * Callback that passes back the finished IPlayer instance, so one listener can serve several
 * players.
 */
package com.veldevan.media.player.listener;

import com.veldevan.media.player.IPlayer;

public interface OnCompletionListener {
    void onCompletion(IPlayer mp);
}
