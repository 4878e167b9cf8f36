/*
 * Copies a parsed JSON object into a React Native map key by key, calling itself on each nested
 * object so that the map nests as deeply as the JSON does.
 */
package com.quametra.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertUtils {
  /** Copies each key under its type: nested objects as maps, ints, other numbers as doubles. */
  public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
    WritableMap map = Arguments.createMap();
    Iterator<String> keys = jsonObject.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = jsonObject.get(key);
      if (value instanceof JSONObject) {
        map.putMap(key, convertJsonToMap((JSONObject) value));
      } else if (value instanceof Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof Number) {
        map.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof String) {
        map.putString(key, (String) value);
      } else if (value == JSONObject.NULL) {
        map.putNull(key);
      }
    }
    return map;
  }
}
