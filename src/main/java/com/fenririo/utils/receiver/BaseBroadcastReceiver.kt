package com.fenririo.utils.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * A receiver that brings its own filter, built from the actions of getIntentAction, and hands each
 * broadcast on together with its action.
 */
abstract class BaseBroadcastReceiver : BroadcastReceiver() {
    val intentFilter: IntentFilter
        get() {
            val mIntentFilter = IntentFilter()
            getIntentAction().forEach { mIntentFilter.addAction(it) }
            return mIntentFilter
        }

    abstract fun getIntentAction(): Array<String>

    abstract fun onReceive(context: Context, intent: Intent, action: String?)

    override fun onReceive(context: Context, intent: Intent) {
        onReceive(context, intent, intent.action)
    }
}
