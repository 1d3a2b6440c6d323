/*
 * Resolves the AppCompatActivity behind a Context, unwrapping theme wrappers, to reach its window
 * or set its orientation. It also reads entries by position from a data source whose first element
 * is a LinkedHashMap, walking keys in insertion order so position 0 is the first entry put in.
 */
package com.drabenor.xyzx.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.Window;

import java.util.LinkedHashMap;

public class ContextUtils {
    /**
     * Throws so the class is used only through its static methods, even when reached by
     * reflection.
     */
    private ContextUtils() {
        throw new UnsupportedOperationException("不能初始化");
    }

    /**
     * 获取window
     */

    public static Window getWindow(Context mContext) {
        if (mContext == null) return null;
        // A plain AppCompatActivity is used directly; a theme wrapper is unwrapped to the activity
        // it wraps, if any.
        if (mContext instanceof AppCompatActivity) {
            return ((AppCompatActivity) mContext).getWindow();
        } else if (mContext instanceof ContextThemeWrapper) {
            AppCompatActivity activity = getAppCompActivity(mContext);
            return activity != null ? activity.getWindow() : null;
        } else {
            return null;
        }
    }

    /**
     * Expects objects[0] to be a LinkedHashMap; a null or empty map, or a position outside
     * 0..size-1, gives null. For a map built as {a=x, b=y}, position 1 yields y.
     */
    public static Object getCurrentFromDataSource(Object[] objects, int position) {
        LinkedHashMap linkedHashMap = (LinkedHashMap) objects[0];
        if (linkedHashMap != null && linkedHashMap.size() > 0) {
            Object uri = getValueFromLinkedMap(linkedHashMap, position);
            return uri;
        }

        return null;
    }

    /**
     * 获取集合中指定位置的值
     */
    public static Object getValueFromLinkedMap(LinkedHashMap<String, Object> linkedHashMap, int position) {
        int index = 0;
        // A negative position never matches, so the loop runs to the end and null is returned.
        for (String key : linkedHashMap.keySet()) {
            if (index == position) {
                return linkedHashMap.get(key);
            }
            index++;
        }
        return null;
    }

    /**
     * 判断数据源中是否包含该值
     */
    public static boolean dataSourceObjectsContainsUri(Object[] objects, Object uri) {
        LinkedHashMap linkedHashMap = (LinkedHashMap) objects[0];
        // Matches with equals against the map's values, not its keys.
        if (linkedHashMap != null && linkedHashMap.containsValue(uri)) {
            return true;
        }

        return false;
    }

    /**
     * 设置Activit的方向
     */
    public static void setRequestRotation(Context context, int SCREEN_ORIENTATION) {
        if (getAppCompActivity(context) != null) {
            getAppCompActivity(context).setRequestedOrientation(SCREEN_ORIENTATION);
        }
    }

    /**
     * get AppCompatActivity from context
     */
    public static AppCompatActivity getAppCompActivity(Context context) {
        if (context == null) return null;
        // AppCompatActivity is itself a ContextThemeWrapper, so it must be tested first or the
        // recursion would step past it to its base context.
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            // Recurses through nested wrappers; any other Context type, such as a plain
            // ContextWrapper, ends the search with null.
            return getAppCompActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * 从所有的集合里面 获取指定位置 的key
     */
    public static String getKeyFromDataSource(Object[] objects, int position) {
        // Unlike the value lookup, this does not check the map for null; an empty map or
        // out-of-range position returns null.
        LinkedHashMap linkedHashMap = (LinkedHashMap) objects[0];
        int index = 0;
        for (Object key : linkedHashMap.keySet()) {
            if (index == position) {
                return (String) key;
            }
            index++;
        }

        return null;
    }
}
