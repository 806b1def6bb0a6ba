/*
 * Listens for the broadcast sent when system dialogs close, and turns its "reason" extra into
 * home-key callbacks. register wraps a listener in a new receiver, registers it on the context
 * with a filter for that single action, and returns the receiver to the caller. onReceive calls
 * onClickHomeKey when the reason is "homekey" and onLongPressHomeKey when it is "recentapps". Any
 * other reason is ignored.
 */
package com.fenririo.utils.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class HomeKeyReceiver : BaseBroadcastReceiver {
    companion object {
        private const val SYSTEM_REASON = "reason"
        private const val SYSTEM_HOME_KEY = "homekey"
        private const val SYSTEM_HOME_KEY_LONG = "recentapps"
        /**
         * This one action string is used by the filter, by the check in onReceive and by
         * getIntentAction.
         */
        private const val Action = "android.intent.action.CLOSE_SYSTEM_DIALOGS"

        /**
         * 获取IntentFilter
         */
        val intentFilter: IntentFilter
            get() {
                // A new filter is built each time the property is read, so every registration gets
                // its own instance.
                val mIntentFilter = IntentFilter()
                mIntentFilter.addAction(Action)
                return mIntentFilter
            }

        /**
         * 注册广播
         */
        fun register(context: Context, listener: OnHomeKeyListener?): HomeKeyReceiver {
            // The listener may be null; the receiver is still registered, but onReceive then
            // dispatches nothing.
            val receiver = HomeKeyReceiver(listener)
            context.registerReceiver(receiver, intentFilter)
            return receiver
        }
    }

    interface OnHomeKeyListener {
        //点击Home键
        fun onClickHomeKey()

        //长按Home键
        fun onLongPressHomeKey()
    }

    private val onHomeKeyListener: OnHomeKeyListener?

    constructor(onHomeKeyListener: OnHomeKeyListener?) : super() {
        this.onHomeKeyListener = onHomeKeyListener
    }

    override fun onReceive(context: Context, intent: Intent, action: String?) {
        //如果是Home键
        if (Action == action) {
            // getStringExtra gives null when the extra is absent, and null matches neither reason,
            // so no callback fires.
            val reason = intent.getStringExtra(SYSTEM_REASON)
            if (onHomeKeyListener != null) {
                if (reason == SYSTEM_HOME_KEY) {
                    onHomeKeyListener?.onClickHomeKey()
                } else if (reason == SYSTEM_HOME_KEY_LONG) {
                    onHomeKeyListener?.onLongPressHomeKey()
                }
            }
        }
    }

    override fun getIntentAction(): Array<String> {
        return arrayOf(Action)
    }
}
