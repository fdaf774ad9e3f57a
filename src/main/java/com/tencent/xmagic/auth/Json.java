/*
 * Converts an object graph to org.json values by recursion. Maps become objects keyed by each
 * key's toString, and arrays and Iterables become arrays. Boxed primitives, enums and java.*
 * objects pass through unchanged. Any other object becomes an object built from its public
 * declared fields. toJsonStr pretty-prints with a four-space indent and returns "{}" if that
 * fails.
 */
package com.tencent.xmagic.auth;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

    public static String toJsonStr(Object object) {
        String result = "{}";
        try {
            result = toJson(object).toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject toJson(Object object) {
        // The cast throws ClassCastException unless the top value is a Map or an object serialized
        // by its fields, because arrays, Iterables, null and pass-through values are not
        // JSONObjects.
        return (JSONObject) makeJson(object);
    }

    private static Object makeJson(Object obj) {
        if(obj instanceof Map) {
            JSONObject json = new JSONObject();
            for (Object key : ((Map)obj).keySet()) {
                String name = key.toString();
                try {
                    // A JSONException here, such as one for a NaN double, is printed, and only
                    // that key is dropped.
                    json.put(name, makeJson(((Map) obj).get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json;
        }
        else if(obj instanceof  Object[]) {
            JSONArray array = new JSONArray();
            for(Object element:(Object[])obj) {
                array.put(makeJson(element));
            }
            return array;
        }
        else if(obj instanceof Iterable){
            JSONArray array = new JSONArray();
            for(Object element:(Iterable)obj) {
                array.put(makeJson(element));
            }
            return array;
        }
        else if(obj == null) {
            // Null becomes the string "null", so it is written as a quoted string rather than JSON
            // null.
            return "null";
        }
        else if(obj.getClass().isPrimitive()
                || obj.getClass().isEnum()
                || obj instanceof Byte
                || obj instanceof Character
                || obj instanceof Boolean
                || obj instanceof Short
                || obj instanceof Integer
                || obj instanceof Long
                || obj instanceof Float
                || obj instanceof Double
                || obj.getClass().getPackage().getName().startsWith("java.")) {
            return  obj;
        }
        else {
            //reflect field recursive
            Field[] fields = obj.getClass().getDeclaredFields();
            JSONObject json = new JSONObject();
            for(Field field:fields) {
                if(Modifier.isPublic(field.getModifiers())) {
                    String name = field.getName();
                    try {
                        json.put(name, makeJson(field.get(obj)));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return json;
        }
    }
}
