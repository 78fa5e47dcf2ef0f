/*
 * Single-method interface, so callers can pass a lambda or a method reference.
 */
package com.veldevan.media.player.listener;

import android.os.Bundle;

/**
 * Player errors: the code, with details in the bundle ("arg1", "arg2", ...).
 */
public interface OnErrorEventListener {
    void onErrorEvent(int eventCode, Bundle bundle);
}
