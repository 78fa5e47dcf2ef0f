/*
 * Gives the night_mode integers through IInfraredCode, so shared settings pages send and recognise
 * these cameras' values.
 */
package com.melvenex.cameralib.mijia.apiimpl.setting;

import com.melvenex.cameralib.ui.setting.IInfraredCode;

/**
 * night_mode values of the non-AL cameras: 0 auto, 1 off, 2 on.
 */
public class MJInfraredCode implements IInfraredCode {

    @Override
    public int getAutoCode() {
        return 0;
    }

    @Override
    public int getOpenCode() {
        return 2;
    }

    @Override
    public int getCloseCode() {
        return 1;
    }
}
