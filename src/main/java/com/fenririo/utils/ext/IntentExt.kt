/*
 * Starts activities and services and sends broadcasts from any object, and logs the entries of a
 * Bundle. Each launcher does nothing when the context or intent is null. Any failure is printed
 * rather than thrown, and the receiver is returned so that calls can chain.
 */
package com.fenririo.utils.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import com.fenririo.utils.log.Logger

fun Any.toActivity(context: Context?, intent: Intent?): Any {
    runCatching {
        if (context != null && intent != null) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // This inner runCatching keeps a failed resolve from skipping the start below. When an
            // Activity opens a screen of its own package, every flag is cleared, including any the
            // caller set.
            runCatching {
                if (context is Activity) {
                    val info =
                        context.applicationContext?.packageManager?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo
                    // Target lives in this app: start it without any flags
                    if (info?.packageName == context.packageName) {
                        intent.flags = 0
                    }
                }
            }

            context.startActivity(intent)
        }
    }.onFailure { it.printStackTrace() }
    return this
}

fun Any.toService(context: Context?, intent: Intent?): Any {
    runCatching {
        if (context != null && intent != null) {
            context.startService(intent)
        }
    }.onFailure { it.printStackTrace() }
    return this
}

fun Any.toReceiver(context: Context?, intent: Intent?): Any {
    runCatching {
        if (context != null && intent != null) {
            context.sendBroadcast(intent)
        }
    }.onFailure { it.printStackTrace() }
    return this
}

fun Bundle.debugShowBundleParams(tag: String = "DEBUG") {
    val keys = this.keySet().iterator()
    while (keys.hasNext()) {
        val key = keys.next()
        // Keys that map to null are skipped, not logged.
        val value = this[key] ?: continue
        Logger.d(tag, "showBundleParams key = $key,value = $value,class = ${value.javaClass}")
    }
}
