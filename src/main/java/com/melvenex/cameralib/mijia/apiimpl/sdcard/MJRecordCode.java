/*
 * Supplies the motion_record strings of these cameras through IRecordCode, so pages written
 * against that interface send the right value for each recording mode.
 */
package com.melvenex.cameralib.mijia.apiimpl.sdcard;

import com.melvenex.cameralib.ui.sdcard.wapper.IRecordCode;

/**
 * motion_record values of the non-AL cameras: "off" records always, "on" records on motion only,
 * "stop" records nothing.
 */
public class MJRecordCode implements IRecordCode {

    @Override
    public String alwaysRecord() {
        return "off";
    }

    @Override
    public String eventRecord() {
        return "on";
    }

    @Override
    public String closeRecord() {
        return "stop";
    }
}
