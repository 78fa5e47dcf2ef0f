/*
 * Marker interface with no members, so implementers have nothing to provide.
 */
package com.veldevan.media.player;

public interface ICameraOption {
}
