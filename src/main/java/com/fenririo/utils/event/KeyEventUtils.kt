/*
 * Injects key presses synchronously through Instrumentation. One overload sends a single event
 * with an action chosen by the caller, and the other sends a full down-and-up pair.
 */
package com.fenririo.utils.event

import android.app.Instrumentation
import android.view.KeyEvent

object KeyEventUtils {
    /**
     * 支持模拟Action_down和Action_up
     */
    fun sendKeyEvent(action: Int, keyCode: Int) {
        try {
            val inst = Instrumentation()
            val event = KeyEvent(action, keyCode)
            inst.sendKeySync(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendKeyEvent(keyCode: Int) {
        try {
            val inst = Instrumentation()
            // Failures here are dropped silently, while the overload above prints them.
            inst.sendKeyDownUpSync(keyCode)
        } catch (_: Exception) {
        }
    }
}
