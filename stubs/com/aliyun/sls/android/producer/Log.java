// Stand-in for the Aliyun log service (SLS) producer: one log, a set of key/value contents.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {

    private final Map<String, String> contents = new LinkedHashMap<>();

    public void putContent(String key, String value) {
        contents.put(key, value);
    }

    public void putContents(Map<String, String> map) {
        if (map != null) {
            contents.putAll(map);
        }
    }

    public Map<String, String> getContent() {
        return new LinkedHashMap<>(contents);
    }
}
