/*
 * Single setup call that forwards the given Application to AppUtils.init.
 */
package com.fenririo.utils

import android.app.Application

import com.fenririo.utils.util.AppUtils

object Utils {
    fun initUtils(app: Application) {
        AppUtils.init(app)
    }
}
