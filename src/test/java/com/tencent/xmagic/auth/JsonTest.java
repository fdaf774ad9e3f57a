/*
 * Checks that Json.toJsonStr writes a map's booleans, doubles and nested objects, turns an
 * object's public fields into JSON members, and turns lists and arrays into JSON arrays.
 */
package com.tencent.xmagic.auth;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {
    public static class Item {
        public String name = "lut";
        public int level = 3;
        /**
         * The null element is written as the text "null", not as JSON null, as the assertion below
         * shows.
         */
        public List<Object> tags = Arrays.asList("a", 2, null);
        public String[] paths = {"x", "y"};
        /**
         * This field is private, so it is left out, and the item ends up with exactly four
         * members.
         */
        private String secret = "hidden";
    }

    @Test
    public void writesMapsListsAndPublicFields() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("item", new Item());
        map.put("on", true);
        map.put("ratio", 0.5);
        JSONObject json = new JSONObject(Json.toJsonStr(map));
        assertEquals(true, json.getBoolean("on"));
        assertEquals(0.5, json.getDouble("ratio"), 0);
        JSONObject item = json.getJSONObject("item");
        assertEquals("lut", item.getString("name"));
        assertEquals(3, item.getInt("level"));
        assertEquals("[\"a\",2,\"null\"]", item.getJSONArray("tags").toString());
        assertEquals("[\"x\",\"y\"]", item.getJSONArray("paths").toString());
        assertEquals(4, item.length());
    }
}
