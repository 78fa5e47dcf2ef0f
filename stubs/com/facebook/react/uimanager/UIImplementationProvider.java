// Stand-in for React Native (com.facebook.react): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.uimanager;

/** Supplies the UI implementation of an instance; the JVM host lays out no JavaScript views. */
public class UIImplementationProvider {
}
