/*
 * Callback that is told whether an adapter enters or leaves edit mode.
 */
package com.telvelia.attach.edit;

public interface IAdapterEditModeListener {
    void enterEditMode(boolean enterMode);
}
