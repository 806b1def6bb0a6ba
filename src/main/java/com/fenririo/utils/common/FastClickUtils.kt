/*
 * Reports whether a click arrives too soon after the previous one. All callers share one stored
 * timestamp.
 */
package com.fenririo.utils.common

import com.fenririo.utils.log.Logger

object FastClickUtils {
    private val TAG = "SceneUtils"

    private var lastClickTime: Long = 0;

    /**
     * 防止按钮重复点击
     */
    fun isFastDoubleClick(delayTime: Int = 500): Boolean {
        try {
            val time = System.currentTimeMillis()
            val timeD = time - lastClickTime
            Logger.d(TAG, " --------- timeD:$timeD")
            lastClickTime = time
            // The time is stored on every call, even a rejected one. With the default 500, clicks
            // 300 ms apart return true, and a gap of exactly 0 returns false.
            return timeD in 1..<delayTime
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
