/*
 * Builds a full UUID by placing a short id into the Bluetooth base UUID.
 */
package com.clj.fastble.utils;

import java.util.UUID;

public class GattUtils {
    public static UUID createUUID(String id){
        String fullUUIDData = String.format("0000%1s-0000-1000-8000-00805f9b34fb", id);
        return UUID.fromString(fullUUIDData);
    }
}
