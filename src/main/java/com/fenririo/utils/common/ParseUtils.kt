/*
 * Extension functions that parse nullable strings to an Int or a color int. They return the
 * caller's default for null or unparsable input instead of throwing.
 */
package com.fenririo.utils.common

import android.annotation.SuppressLint
import android.graphics.Color

object ParseUtils {

    @SuppressLint("AvoidUsageApiCheck")
    fun String?.toIntSafety(defaultInt: Int = 0): Int {
        if (this == null) {
            return defaultInt
        }
        return try {
            this.toInt()
        } catch (e: Throwable) {
            defaultInt
        }
    }

    fun String?.toColorSafety(defaultColor: Int): Int {
        if (this == null) {
            return defaultColor
        }
        return try {
            // Accepts forms such as "#RRGGBB", e.g. "#FF0000" gives 0xFFFF0000. Other input throws
            // and falls back to defaultColor.
            Color.parseColor(this)
        } catch (e: Throwable) {
            defaultColor
        }
    }

}
