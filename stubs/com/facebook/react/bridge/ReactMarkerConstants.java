// Stand-in for React Native's bridge (com.facebook.react.bridge): the served react-native needs native libraries that cannot load on the JVM.
package com.facebook.react.bridge;

public enum ReactMarkerConstants {
    BUILD_REACT_INSTANCE_MANAGER_START,
    BUILD_REACT_INSTANCE_MANAGER_END
}
