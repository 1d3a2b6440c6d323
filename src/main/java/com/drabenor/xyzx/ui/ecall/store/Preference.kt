/*
 * Property delegate that stores one value per key in the private "ecall" SharedPreferences file.
 * On reads, the runtime type of the default picks the getter. On writes, the type of the assigned
 * value picks the setter.
 */
package com.drabenor.xyzx.ui.ecall.store

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferences 属性委托，值类型为 String、Int、Long 或 Boolean（由默认值决定）
 */
class Preference<T>(private val context: Context, private val key: String, private val default: T) :
    ReadWriteProperty<Any?, T> {

    /**
     * The preferences are looked up on every access. The platform returns the same cached instance
     * for the same name.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences("ecall", Context.MODE_PRIVATE)

    /**
     * The cast back to T is unchecked. A null default matches no branch and throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is String -> prefs.getString(key, default)
        is Int -> prefs.getInt(key, default)
        is Long -> prefs.getLong(key, default)
        is Boolean -> prefs.getBoolean(key, default)
        else -> throw IllegalArgumentException("$key: unsupported type")
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        // A value of any other type, or null, writes nothing, yet apply still runs.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
        }
        // apply saves to disk in the background, while reads in the same process see the new value
        // at once.
        editor.apply()
    }
}
