/*
 * Has no members; IMIBsePlayer keeps one instance per player and returns it from getAVInfo.
 */
package com.veldevan.media.player;

public class AVInfo {
}
