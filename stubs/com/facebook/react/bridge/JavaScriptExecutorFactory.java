// Stand-in for React Native's bridge (com.facebook.react.bridge): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.bridge;

/** Makes the JavaScript engine; the JVM host has none, so nothing here makes one. */
public interface JavaScriptExecutorFactory {
}
