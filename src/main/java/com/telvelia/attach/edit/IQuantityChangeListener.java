/*
 * Callback that receives an updated quantity as an int.
 */
package com.telvelia.attach.edit;

public interface IQuantityChangeListener {
    void onQuantityChange(int quantity);
}
