/*
 * Lets a view hand back the React context it holds.
 */
package rn.camera.view;

import com.facebook.react.bridge.ReactContext;

public interface ReactContextHolder {

    ReactContext getReactContext();
}
