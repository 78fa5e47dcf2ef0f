// Stand-in for react-native-gesture-handler's root view (com.swmansion.gesturehandler.react): it
// would route touches to JavaScript gesture handlers, which the JVM host does not run.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {

    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToReactInstance() {
        // Here initialize() has an empty body, so attaching sets up no gesture handling, unlike
        // the library's root view.
        initialize();
    }

    /** Sets the view up for gestures once its JavaScript application runs. */
    public void initialize() {
    }
}
