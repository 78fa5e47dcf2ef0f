/*
 * Lazily creates a single PropertiesManager. Every call to get takes the class lock, even after
 * the instance exists. The class declares no other members.
 */
package com.veldevan.iot.manager.properties;

public class PropertiesManager {
    private static volatile PropertiesManager instance;
    public static PropertiesManager get() {
        synchronized (PropertiesManager.class) {
            if (instance == null) {
                instance = new PropertiesManager();
            }
            return instance;
        }
    }
}
