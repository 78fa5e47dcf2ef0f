/*
 * Supplies the record-mode codes as strings: "0" for closed, "1" for event recording and "2" for
 * always recording.
 */
package com.melvenex.cameralib.alibaba.apiimpl.sdcard;

import com.melvenex.cameralib.ui.sdcard.wapper.IRecordCode;

public class ALRecordCode implements IRecordCode {

    public String  closeRecord(){
        return "0";
    }

    public String  eventRecord(){
        return "1";
    }

    public String  alwaysRecord(){
        return "2";
    }

}
