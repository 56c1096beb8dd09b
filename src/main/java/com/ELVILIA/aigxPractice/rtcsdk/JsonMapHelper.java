/*
 * Turns a JSON object string into plain Java collections by walking what fastjson parsed. toMap
 * copies each entry through toValue, which recurses into nested objects and arrays, so no fastjson
 * types are left at any depth.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a JSON object string into plain collections: objects become HashMaps, arrays ArrayLists,
 * and strings, numbers and booleans stay as fastjson reads them.
 */
public class JsonMapHelper {

    public static HashMap<String, Object> parseJSONString(String jsonString) {
        // The same HashMap/ArrayList conversion applies all the way down.
        return toMap(JSON.parseObject(jsonString));
    }

    private static HashMap<String, Object> toMap(JSONObject object) {
        if (object == null) {
            // A null object gives null rather than an empty map.
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    /**
     * For example, {"a":[{"b":1}]} becomes a map whose "a" is an ArrayList holding a map of b=1.
     * JSON nulls and scalar values are returned as they are.
     */
    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object item : (JSONArray) value) {
                list.add(toValue(item));
            }
            return list;
        }
        return value;
    }
}
