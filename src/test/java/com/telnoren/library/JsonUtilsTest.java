/*
 * Checks JsonUtils' conversions between objects and JSON text, and its lookups of one key in a
 * JSON string. Above all it checks what each returns for null, empty, malformed or missing input
 * instead of throwing.
 */
package com.telnoren.library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    /**
     * Values are stored as other types than they are read as: n is the string "12", d a fraction
     * and b the string "TRUE", so the getters' conversions are exercised.
     */
    private static final String JSON = "{\"s\":\"text\",\"n\":\"12\",\"d\":3.9,\"b\":\"TRUE\",\"o\":{\"x\":1},\"a\":[1,2]}";

    @Test
    public void toJsonAndBack() {
        assertEquals("", JsonUtils.toJson(null));
        assertEquals("{\"Id\":7}", JsonUtils.toJson(Map.of("Id", 7)));
        assertEquals(7, JsonUtils.fromJson("{\"Id\":7}", Map.class).get("Id"));
        // Empty or malformed text gives null from fromJson but an empty list from fromList.
        assertNull(JsonUtils.fromJson("", Map.class));
        assertNull(JsonUtils.fromJson("{bad", Map.class));
        assertEquals(List.of(1, 2), JsonUtils.fromList("[1,2]", Integer.class));
        assertTrue(JsonUtils.fromList("[bad", Integer.class).isEmpty());
        assertTrue(JsonUtils.fromList(null, Integer.class).isEmpty());
    }

    @Test
    public void valuesByKeyWithDefaults() {
        assertEquals("text", JsonUtils.getStringValue(JSON, "s"));
        assertEquals("3.9", JsonUtils.getStringValue(JSON, "d"));
        assertEquals(12, JsonUtils.getIntValue(JSON, "n"));
        // 3.9 read as an int gives 3, so the fraction is truncated, not rounded.
        assertEquals(3, JsonUtils.getIntValue(JSON, "d"));
        assertEquals(3.9, JsonUtils.getDoubleValue(JSON, "d"), 0);
        assertTrue(JsonUtils.getBooleanValue(JSON, "b"));
        assertEquals(1, JsonUtils.getJSONObjectValue(JSON, "o").optInt("x"));
        assertEquals(2, JsonUtils.getJSONArrayValue(JSON, "a").length());

        // Missing keys, empty input and values of the wrong kind fall back to "", 0, 0.0, false or
        // null.
        assertEquals("", JsonUtils.getStringValue(JSON, "missing"));
        assertEquals(0, JsonUtils.getIntValue(JSON, "missing"));
        assertEquals(0.0, JsonUtils.getDoubleValue("", "d"), 0);
        assertFalse(JsonUtils.getBooleanValue(JSON, "missing"));
        assertNull(JsonUtils.getJSONObjectValue(JSON, "a"));
        assertNull(JsonUtils.getJSONArrayValue(JSON, "o"));
    }
}
