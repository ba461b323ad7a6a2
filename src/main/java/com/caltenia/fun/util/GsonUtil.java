/*
 * Wraps one shared Gson instance for two kinds of parsing: fromJson binds text to a known class,
 * while fromExtendJson parses into a JsonElement tree and hands it to toValue, which rebuilds it
 * recursively as HashMap, ArrayList, Boolean, Long, Double or String. Both methods catch
 * JsonParseException, print it and return null, so callers check for null instead of handling
 * exceptions.
 */
package com.caltenia.fun.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson helpers for push payloads.
 */
public class GsonUtil {

    /**
     * A Gson instance can be shared across threads, so this one static instance serves every call.
     */
    private static final Gson mGson = new Gson();

    /**
     * Null when the text does not parse (or is null).
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return mGson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses free-form JSON into plain Java values, for a type such as Map&lt;String, Object&gt;
     * or List&lt;Object&gt;: objects become HashMap, arrays ArrayList, whole numbers Long, other
     * numbers Double. (Plain Gson would give LinkedTreeMap and Double, and the callers cast to
     * HashMap and Long.) Null when the text does not parse.
     */
    public static Object fromExtendJson(String json, Type type) {
        try {
            return toValue(mGson.fromJson(json, JsonElement.class));
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recurses depth-first; JSON null, whether at the top or as a value, becomes Java null, so a
     * map can hold a key mapped to null.
     */
    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // After stripTrailingZeros, scale <= 0 means a whole number: 3.0 becomes 3 (scale 0)
            // and 1e3 becomes 1E+3 (scale -3), so both give Long, while 2.5 keeps scale 1 and
            // gives Double.
            BigDecimal number = primitive.getAsBigDecimal();
            return number.stripTrailingZeros().scale() <= 0 ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        return primitive.getAsString();
    }
}
