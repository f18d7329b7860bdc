/*
 * Converts between JSON text, Java objects and generic maps through one shared Gson instance. That
 * instance is built in the static initializer with HTML escaping disabled and a JsonObject adapter
 * that returns the raw object. The parsing methods return null instead of throwing for empty
 * input, a null class or type, or malformed JSON. toMap and fromObject first turn an object into a
 * Gson tree and then deserialize that tree. getMap, getLong and getLongList read typed values back
 * out of the loosely typed maps that toMap produces, and findObject reads one top-level key with
 * org.json instead of Gson.
 */
package com.melbelia.inquiry.doctor.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static Gson gson = null;
    static {
        GsonBuilder builder = new GsonBuilder();
        // Deserialize JsonObject fields as the raw JSON object
        builder.registerTypeAdapter(JsonObject.class,new JsonDeserializer<JsonObject>() {
            public JsonObject deserialize(JsonElement json, Type typeOfT,JsonDeserializationContext context)
                    throws JsonParseException {
                return json.getAsJsonObject();
            }
        });
        // With HTML escaping off, characters such as < and = are written as they are rather than
        // as unicode escapes.
        gson = builder.disableHtmlEscaping().create();
    }

    /**
     * 转成json
     *
     * @param object
     * @return
     */
    public static String toJson(Object object) {
        if (object == null) {
            // A null object gives null, not the string "null" that Gson itself would produce.
            return null;
        }
        return gson.toJson(object);
    }


    /**
     * 转成bean
     *
     * @param json
     * @param cls
     * @return
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (StringUtil.isEmpty(json) || cls == null) {
            return null;
        }
        try {
            // Only JsonSyntaxException is caught here, so other exceptions thrown by Gson reach
            // the caller.
            return gson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转成list
     *
     * @param json
     * @param type
     * @return
     */
    public static <T> T fromJson(String json, TypeToken<T> type) {
        if (StringUtil.isEmpty(json) || type == null) {
            return null;
        }
        try {
            // A syntax error in this overload is dropped without printing a stack trace, and null
            // is returned.
            return gson.fromJson(json, type.getType());
        } catch (JsonSyntaxException e) {
        }
        return null;
    }

    /**
     * 转成list
     *
     * @param json
     * @param type
     * @return
     */
    public static <T> T fromJson(String json, Type type) {
        if (StringUtil.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*********************************Object to map to JavaObject********************************************************/

    /**
     * Object转成Map
     *
     * @param obj
     */
    public static Map<String, Object> toMap(Object obj) {
        JsonElement jsonElement = gson.toJsonTree(obj);
        // Gson deserializes into a raw Map using its default object handling, so numbers come back
        // as Double. For example, a long field 5 becomes 5.0, which getLong and getLongList turn
        // back into longs.
        return gson.fromJson(jsonElement, Map.class);
    }

    /**
     * Object转成JavaObject
     *
     * @param obj
     * @param cls
     * @return
     */
    public static <T> T fromObject(Object obj, Class<T> cls) {
        JsonElement jsonElement = gson.toJsonTree(obj);
        return gson.fromJson(jsonElement, cls);
    }

    /**
     * Object转成List
     *
     * @param obj
     * @param type
     * @return
     */
    public static <T> T fromObject(Object obj, TypeToken<T> type) {
        JsonElement jsonElement = gson.toJsonTree(obj);
        // Going through the tree lets one object be converted into another type whose fields match
        // by JSON name.
        return gson.fromJson(jsonElement, type.getType());
    }

    /******************************************Get value from map**************************************************/

    /**
     * 取Map中的Map
     *
     * @param map 源Map
     * @param key 要取的key
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        if (map == null || key == null) {
            return null;
        }
        Object object = map.get(key);
        // Any value that is not a map, including a missing key, gives null.
        if (object instanceof Map) {
            return (Map<String, Object>) object;
        }
        return null;
    }

    /**
     * 取Map中的Long
     *
     * @param map 源Map
     * @param key 要取的key
     * @return
     */
    public static Long getLong(Map<String, Object> map, String key) {
        if (map == null || key == null) {
            return null;
        }
        Object object = map.get(key);
        if (object == null) {
            return null;
        }
        // Numbers are truncated toward zero, so 5.0 and 5.9 both give 5. Other values are parsed
        // from toString: "42" gives 42, while "4.2" or "abc" fail to parse and give null.
        if (object instanceof Number) {
            return (((Number) object).longValue());
        }
        try {
            return Long.parseLong(object.toString());
        } catch (NumberFormatException e) {

        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<Long> getLongList(Map<String, Object> map, String key) {
        // Unlike getLong, a null map or key, a missing key or a value that is not a list gives an
        // empty immutable list instead of null.
        if (map == null || key == null) {
            return Collections.emptyList();
        }
        Object object = map.get(key);
        if (object == null) {
            return Collections.emptyList();
        }
        if (object instanceof List) {
            List<Object> list = (List<Object>) object;
            List<Long> rv = new ArrayList<Long>();
            for (Object v : list) {
                // Elements that are not numbers are skipped, so [1, "2", 3.0] gives [1, 3].
                if (v instanceof Number) {
                    rv.add(((Number) v).longValue());
                }
            }
            return rv;
        }
        return Collections.emptyList();
    }

    public static Object findObject(String json, String key) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        try {
            // Only a top-level key of a JSON object is looked up. Text that is not an object, such
            // as an array, throws JSONException and gives null, and a key holding JSON null
            // returns JSONObject.NULL rather than null.
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.has(key)) {
                return null;
            }
            return jsonObject.get(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
