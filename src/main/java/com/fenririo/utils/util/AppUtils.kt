/*
 * Holds the Application that Utils.initUtils hands in, for helpers that need a Context of their own.
 */
package com.fenririo.utils.util

import android.app.Application

object AppUtils {
    private lateinit var app: Application

    fun init(app: Application) {
        this.app = app
    }

    fun getApp(): Application = app
}
