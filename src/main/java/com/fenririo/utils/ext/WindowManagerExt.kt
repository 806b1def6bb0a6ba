/*
 * Adds and removes floating views through the application's WindowManager, resizes dialog windows,
 * and estimates whether the soft keyboard is open. addWindowView lets failures from addView
 * propagate. removeWindowView prints its failures instead.
 */
package com.fenririo.utils.ext

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager

// Apps may add floating windows as application overlays from O; before O the system dialog type
// is kept.
private val floatingWindowType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG

fun Context.addWindowView(view: View, width: Int, height: Int, animStyleRes: Int = -1, needFocus: Boolean = true) {
    val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
    params.type = floatingWindowType
    params.format = PixelFormat.RGBA_8888
    // When focus is wanted, FLAG_ALT_FOCUSABLE_IM is set. Otherwise FLAG_NOT_FOCUSABLE stops the
    // window from taking key input focus.
    params.flags = when (needFocus) {
        true -> WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        else -> WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    }
    // This replaces the RGBA_8888 format set above, so the window is translucent.
    params.format = PixelFormat.TRANSLUCENT
    params.width = width
    params.height = height

    params.gravity = Gravity.CENTER

    // A value of -1 means no animation style, which leaves the system default in place.
    if (animStyleRes != -1) {
        params.windowAnimations = animStyleRes
    }

    (applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
}

fun Context.removeWindowView(view: View) {
    kotlin.runCatching {
        (applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
    }.onFailure {
        it.printStackTrace()
    }
}

fun Dialog.resetWindow(width: Int, height: Int) {
    window?.apply {
        setDimAmount(0.65f)
        // A dialog not built on an Activity gets no activity window token, so it is typed
        // as a floating window.
        if ((this@resetWindow.context as? ContextWrapper)?.baseContext !is Activity) {
            setType(floatingWindowType)
        }

        val layoutParams = attributes
        layoutParams.width = width
        layoutParams.height = height

        // Passes the edited attributes back through the dialog's window callback so that the new
        // size takes effect.
        this@resetWindow.onWindowAttributesChanged(layoutParams)
    }
}

fun Window?.isKeyBoardShowing(): Boolean {
    this ?: return false
    val decorView = this.decorView
    decorView ?: return false
    val screenHeight = decorView.height
    val rect = Rect()
    this.decorView.getWindowVisibleDisplayFrame(rect)
    // The keyboard counts as shown when the visible frame ends above two thirds of the decor
    // height. For example, with an 1800 px decor view, rect.bottom must be below 1200.
    return (screenHeight) * 2 / 3 > rect.bottom
}
