/*
 * Converts objects to JSON and back, using a fresh Gson for each call. Every failure is printed
 * and turned into null or, for lists, an empty list.
 */
package com.fenririo.utils.ext

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

fun Any.toJson(): String? {
    return try {
        val gson = Gson()
        gson.toJson(this)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

inline fun <reified T> String.toJsonList(): List<T> {
    return try {
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the reified element type, so Gson builds T
        // elements rather than generic maps.
        gson.fromJson<List<T>>(this, object : TypeToken<List<T>>() {}.type)
    } catch (e: Exception) {
        e.printStackTrace()
        ArrayList()
    }
}

fun <T> String.fromJson(cls: Type): T? {
    return try {
        Gson().fromJson<T>(this, cls)
    } catch (t: Throwable) {
        t.printStackTrace()
        null
    }
}
