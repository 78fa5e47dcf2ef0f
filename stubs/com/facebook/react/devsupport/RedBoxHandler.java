// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.devsupport;

/** Told about errors that the developer red box shows. */
public interface RedBoxHandler {
    /**
     * Gets a plain message here; React Native's handler gets the stack frames and an error type
     * instead.
     */
    void handleRedbox(String title, String message);
}
