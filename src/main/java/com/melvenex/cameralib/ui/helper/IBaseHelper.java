/*
 * Shared teardown hook that every camera helper interface extends.
 */
package com.melvenex.cameralib.ui.helper;

public interface IBaseHelper {

    void onDestroy();

}
