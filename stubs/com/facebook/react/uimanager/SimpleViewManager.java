// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager whose views hold no JavaScript children. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
