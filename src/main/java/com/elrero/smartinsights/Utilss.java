/*
 * Converts text into HashMaps. JSON objects are parsed with org.json; the key=value text that
 * Map.toString produces is handled by plain string splitting.
 */
package com.elrero.smartinsights;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilss {

    /**
     * Copies top-level keys only, so nested objects stay JSONObject values. Invalid JSON is
     * printed and yields an empty map.
     */
    public static HashMap<String, Object> convertToHashMap(String param) {
        HashMap<String, Object> hashMap = new HashMap<>();

        JSONObject json = null;
        try {
            json = new JSONObject(param);
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key =(String) keys.next();
                Object value = json.get(key);
                hashMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hashMap;
    }

    public static HashMap<String, Object> convertColorsToHashMap(String param) {
        HashMap<String, Object> hashMap = new HashMap<>();

        JSONObject json = null;
        try {
            json = new JSONObject(param);
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key =(String) keys.next();
                // Each value is reparsed as an object, so a non-object value such as 5 maps to an
                // empty map.
                HashMap<String, Object> value = convertToHashMap(json.get(key).toString());
                hashMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Removes every brace, splits on commas, then splits each part on =. For example, "{a=1, b=2}"
     * gives a→"1" and b→"2". Each part must contain =, otherwise valuesArray[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static HashMap<String, Object> convertToHas(String param){
        String paramN = param.replaceAll("\\{|\\}","");

        HashMap<String, Object> hashMap = new HashMap<>();

        if (paramN.trim().isEmpty()) {
            return hashMap;
        }

        String[] params = paramN.split(",");

        for(String value : params){
            String[] valuesArray = value.trim().split("=", -1);

            hashMap.put(valuesArray[0],valuesArray[1]);
        }

        return hashMap;
    }
}
