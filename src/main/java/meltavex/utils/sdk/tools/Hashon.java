/*
 * Converts between JSON text and plain Java collections. fromJson walks a JSONObject key by key
 * and fromJsonValue recurses, so nested objects become HashMaps, arrays become ArrayLists and JSON
 * null becomes Java null. fromHashMap goes the other way through JSONObject.
 */
package meltavex.utils.sdk.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 与 HashMap 互转：嵌套对象转为 HashMap，数组转为 ArrayList
 */
public class Hashon {

    /**
     * 解析失败时返回空表；返回原始类型 HashMap，调用方可按需要转换成具体的泛型
     */
    @SuppressWarnings("rawtypes")
    public HashMap fromJson(String json) {
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            // Bad input is logged and gives an empty map, so callers cannot tell it apart from an
            // empty object.
            LogUtils.d("Hashon.fromJson error: " + e.getMessage());
            return new HashMap<String, Object>();
        }
    }

    public HashMap<String, Object> fromJson(JSONObject json) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(json.opt(key)));
        }
        return map;
    }

    private Object fromJsonValue(Object value) {
        if (value instanceof JSONObject) {
            return fromJson((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.opt(i)));
            }
            return list;
        }
        // Numbers, strings and booleans pass through unchanged, as org.json produced them.
        return value == JSONObject.NULL ? null : value;
    }

    public String fromHashMap(HashMap<String, Object> map) {
        return new JSONObject(map).toString();
    }

    public static Object getMapValue(Map<String, Object> map, String key, Object defaultValue) {
        // A key that is present with a null value returns null, not the default.
        return map != null && map.containsKey(key) ? map.get(key) : defaultValue;
    }
}
