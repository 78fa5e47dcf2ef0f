/*
 * Single-method callback that receives an integer time value; this interface fixes no unit or rate
 * for it.
 */
package com.veldevan.media.player.listener;

public interface IRecordTimeListener {
    void upDateTime(int time);
}
