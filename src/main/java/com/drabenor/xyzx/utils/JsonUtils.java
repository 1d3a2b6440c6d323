/*
 * Converts between JSON text and Java objects, lists and maps through one shared Gson instance.
 */
package com.drabenor.xyzx.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    public static Gson mGson = new Gson();

    private JsonUtils() {
    }

    /**
     * json数据转对象
     *
     * @param josnstr json数据
     * @param tClass  要转换的对象类型
     */
    public static <T> T stringToObject(String josnstr, Class<T> tClass) {
        T t = mGson.fromJson(josnstr, tClass);
        return t;
    }

    /**
     * 对象转字符串
     */
    public static <T> String objectToString(T t) {
        String json = mGson.toJson(t);
        return json;
    }

    /**
     * 字符串转list
     */
    public static <T> List<T> stringToList(String json, Class<T> cls) {
        // Null or empty text gives a new empty list rather than null.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<T>();
        }
        List<T> list = new ArrayList<T>();
        JsonParser parser = new JsonParser();
        // The text must be a JSON array; any other top-level value makes getAsJsonArray throw.
        JsonArray array = parser.parse(json).getAsJsonArray();
        for (final JsonElement elem : array) {
            // Gson cannot recover T from a List<T> at runtime, so each element is converted with
            // cls.
            list.add(mGson.fromJson(elem, cls));
        }
        return list;
    }

    public static String mapToJson(Map map) {
        String json = mGson.toJson(map);
        return json;
    }
}
