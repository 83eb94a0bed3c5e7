/*
 * Reads and writes one private SharedPreferences file through the application context, so any
 * Context passed in reaches the same file. Writes use apply, which updates memory at once and
 * persists asynchronously. Objects are stored under their key as Gson JSON strings.
 */
package com.quatetia.seeplusearn.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * SharedPreferences 工具，对象以 Gson JSON 存储
 */
object SpUtil {
    private const val SP_NAME = "seeplusearn_sp"
    private val gson = Gson()

    private fun sp(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * A missing key returns the default, which is an empty string unless one is given; a key
     * holding another type makes SharedPreferences throw ClassCastException.
     */
    fun getString(ctx: Context, key: String, default: String = ""): String? = sp(ctx).getString(key, default)

    fun putString(ctx: Context, key: String, value: String) = sp(ctx).edit().putString(key, value).apply()

    fun getInt(ctx: Context, key: String, default: Int): Int = sp(ctx).getInt(key, default)

    fun putInt(ctx: Context, key: String, value: Int) = sp(ctx).edit().putInt(key, value).apply()

    fun getLong(ctx: Context, key: String, default: Long): Long = sp(ctx).getLong(key, default)

    fun putLong(ctx: Context, key: String, value: Long) = sp(ctx).edit().putLong(key, value).apply()

    fun putBoolean(ctx: Context, key: String, value: Boolean) = sp(ctx).edit().putBoolean(key, value).apply()

    fun <T> getObject(ctx: Context, key: String, clazz: Class<T>): T? {
        // A missing key returns null before Gson is reached, while malformed JSON makes fromJson
        // throw.
        val json = sp(ctx).getString(key, null) ?: return null
        return gson.fromJson(json, clazz)
    }

    fun putObject(ctx: Context, key: String, obj: Any) = sp(ctx).edit().putString(key, gson.toJson(obj)).apply()
}
