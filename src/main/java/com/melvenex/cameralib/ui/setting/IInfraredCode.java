/*
 * Supplies platform-specific integer codes for auto, open and close infrared modes.
 */
package com.melvenex.cameralib.ui.setting;

public interface IInfraredCode {
    int getAutoCode();

    int getOpenCode();

    int getCloseCode();
}
