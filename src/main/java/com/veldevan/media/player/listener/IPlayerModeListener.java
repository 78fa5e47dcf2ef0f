/*
 * Callback whose argument is a Set, so each integer mode appears at most once per notification.
 */
package com.veldevan.media.player.listener;

import java.util.Set;

public interface IPlayerModeListener {
    void onModeChange(Set<Integer> modes);
}
