/*
 * Logs each key of a Bundle at debug level, together with its value and the value's runtime class.
 * Keys whose value is null are skipped.
 */
package com.fenririo.utils.common

import android.os.Bundle
import com.fenririo.utils.log.Logger

object DebugUtils {

    private val TAG = "DebugUtils"

    const val DEBUG = true

    fun showBundleParams(bundle: Bundle) {
        val iterator = bundle.keySet().iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = bundle.get(key)?:continue
            val classType:Class<*> = value::class.java
            Logger.d(TAG, "showBundleParams key = $key,value = $value,class = $classType")
        }
    }
}
