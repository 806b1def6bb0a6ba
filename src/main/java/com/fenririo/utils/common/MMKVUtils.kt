/*
 * Wraps one default MMKV instance for typed key-value reads and writes. The instance is created
 * lazily on first access. If init was not called before then, checkInit initialises MMKV with the
 * application context from AppUtils, so an early init call is optional. Each getter returns the
 * supplied default when the key is absent.
 */
package com.fenririo.utils.common

import android.content.Context
import com.fenririo.utils.util.AppUtils
import com.tencent.mmkv.MMKV

/**
 * MMKV存储工具类
 */
object MMKVUtils {
    /**
     * Read by checkInit, which runs only inside the lazy initializer of instance.
     */
    private var isInit = false


    /**
     * Evaluated once, so init calls after the first access never replace this instance.
     */
    private val instance: MMKV by lazy {
        checkInit()
        MMKV.defaultMMKV()
    }

    fun init(context: Context) {
        isInit = true
        MMKV.initialize(context)
    }

    fun isInit() = isInit

    fun putString(key: String, value: String?) {
        instance.putString(key, value)
    }

    fun getString(key: String, value: String? = null): String? {
        return instance.getString(key, value)
    }

    fun putLong(key: String, value: Long) {
        instance.putLong(key, value)
    }

    fun getLong(key: String, value: Long = 0): Long {
        return instance.getLong(key, value)
    }

    fun putInt(key: String, value: Int) {
        instance.putInt(key, value)
    }

    fun getInt(key: String, value: Int = 0): Int {
        return instance.getInt(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        instance.putBoolean(key, value)
    }

    fun getBoolean(key: String, value: Boolean = false): Boolean {
        return instance.getBoolean(key, value)
    }

    fun putBytes(key: String, bytes: ByteArray) {
        instance.putBytes(key, bytes)
    }

    fun getBytes(key: String, bytes: ByteArray? = null): ByteArray? {
        return instance.getBytes(key, bytes)
    }

    fun putStringSet(key: String, set: Set<String>) {
        instance.putStringSet(key, set)
    }

    fun getStringSet(key: String, set: Set<String>? = null): Set<String>? {
        return instance.getStringSet(key, set)
    }

    /**
     * Makes first access work even if init was never called.
     */
    private fun checkInit() {
        if (!isInit) {
            init(AppUtils.getApp())
        }
    }
}
