/*
 * Pins how ILJsonUtils reads fields out of a server reply and converts objects to and from JSON
 * text. Nested objects and arrays come back as compact JSON strings, so a caller reads deeper
 * levels by passing the returned string to the same reader again. A missing field, non-object
 * input or empty text yields a default such as -1, null or false instead of an exception.
 */
package com.veldevan.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reading the fields of server replies and turning objects to and from JSON.
 */
public class ILJsonUtilsTest {
    /**
     * One reply that carries every kind of value read below: a number, a string, a nested object
     * holding an array, a boolean and an int.
     */
    private static final String REPLY = "{\"code\":200,\"message\":\"ok\",\"result\":{\"homeId\":\"h1\",\"rooms\":[1,2]},"
            + "\"bind\":true,\"state\":3}";

    @Test
    public void readsFieldsOfAReply() {
        assertEquals(200, ILJsonUtils.parseResultCode(REPLY));
        assertEquals("ok", ILJsonUtils.parseResultString(REPLY, "message"));
        // The nested result is returned as text and parsed again for its own fields; its array
        // field keeps its compact JSON form.
        String result = ILJsonUtils.parseResultString(REPLY, "result");
        assertEquals("h1", ILJsonUtils.parseResultString(result, "homeId"));
        assertEquals("[1,2]", ILJsonUtils.parseResultString(result, "rooms"));
        assertTrue(ILJsonUtils.parseJsonBoolean(REPLY, "bind"));
        assertEquals(3, ILJsonUtils.parseJsonInt(REPLY, "state"));
        // parseJsonValue returns the numeric code as a string.
        assertEquals("200", ILJsonUtils.parseJsonValue(JSON.parseObject(REPLY), "code"));
    }

    @Test
    public void missingOrBrokenRepliesGiveDefaults() {
        // A reply without a code and text that is not JSON both give -1.
        assertEquals(-1, ILJsonUtils.parseResultCode("{\"message\":\"no code\"}"));
        assertEquals(-1, ILJsonUtils.parseResultCode("not json"));
        // A top-level array is not an object, so the field lookup gives null.
        assertNull(ILJsonUtils.parseResultString("[1,2]", "result"));
        assertFalse(ILJsonUtils.parseJsonBoolean(null, "bind"));
        assertNull(ILJsonUtils.fromJson("", Map.class));
        // A missing key read through parseJsonValue becomes 0 once it passes through
        // ILStringUtils.toInt.
        assertEquals(0, ILStringUtils.toInt(ILJsonUtils.parseJsonValue(JSON.parseObject("{}"), "code")));
    }

    @Test
    public void objectsRoundTripWithTheirGenericTypes() {
        // A LinkedHashMap keeps insertion order, so the serialized text lists iotId before
        // flowType and can be compared as a whole string.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("iotId", "d1");
        params.put("flowType", 2);
        assertEquals("{\"iotId\":\"d1\",\"flowType\":2}", ILJsonUtils.parseMap2JSON(params));

        // The TypeToken's anonymous subclass carries the full generic type, so the list elements
        // come back as Integer and can equal Integer.valueOf(2).
        Map<String, List<Integer>> back = ILJsonUtils.fromJson("{\"a\":[1,2]}",
                new TypeToken<Map<String, List<Integer>>>() {
                }.getType());
        assertEquals(Integer.valueOf(2), back.get("a").get(1));
        assertEquals("{\"a\":[1,2]}", ILJsonUtils.toJson(back));
    }
}
