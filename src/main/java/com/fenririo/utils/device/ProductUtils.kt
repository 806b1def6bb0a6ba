/*
 * Reads and writes Android system properties by calling the hidden android.os.SystemProperties
 * class through reflection. Every failure is swallowed: reads fall back to the default value, and
 * writes only print the stack trace.
 */
package com.fenririo.utils.device

import com.fenririo.utils.log.Logger

object ProductUtils {
    fun getProp(key: String?, defValue: String? = null): String? {
        if (key.isNullOrEmpty()) {
            return defValue
        }
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java, String::class.java)
            val result = get.invoke(null, key, defValue)
            // An empty stored value counts as unset, so a property that exists but holds an empty
            // string still yields defValue.
            return when (result) {
                is String -> result.ifEmpty { defValue }
                null -> defValue
                else -> get.invoke(null, key, defValue) as String
            }
        } catch (e: Exception) {
            return defValue
        } catch (t: Throwable) {
            return defValue
        }
    }

    fun setProp(key: String?, value: String? = null): Unit {
        if (key.isNullOrEmpty()) {
            Logger.e("setProp", "key is empty")
            return
        }
        try {
            val c = Class.forName("android.os.SystemProperties")
            val set = c.getMethod("set", String::class.java, String::class.java)
            set.invoke(null, key, value)
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
