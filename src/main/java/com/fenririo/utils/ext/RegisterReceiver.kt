/*
 * Registers and unregisters broadcast receivers without throwing. A null receiver is ignored, and
 * failures such as unregistering a receiver that was never registered are printed instead.
 */
package com.fenririo.utils.ext

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

import com.fenririo.utils.receiver.BaseBroadcastReceiver

fun Context.registerReceiverSafety(receiver: BroadcastReceiver?, intentFilter: IntentFilter?) {
    runCatching {
        receiver?.let {
            registerReceiver(it, intentFilter)
        }
    }.onFailure {
        it.printStackTrace()
    }
}

fun Context.registerReceiverSafety(receiver: BaseBroadcastReceiver?) {
    runCatching {
        receiver?.let {
            // A BaseBroadcastReceiver supplies its own filter, which is passed on unchanged.
            registerReceiver(it, it.intentFilter)
        }
    }.onFailure {
        it.printStackTrace()
    }
}

fun Context.unregisterReceiverSafety(receiver: BroadcastReceiver?) {
    runCatching {
        receiver?.let {
            unregisterReceiver(it)
        }
    }.onFailure {
        it.printStackTrace()
    }
}
