/*
 * Shows short or long toasts, either from a Context or from any object that passes a Context in.
 * Every overload ends in the String overload on Context, which builds the toast and shows it at
 * once. Resource ids are first resolved with getString, and the long variants only fix the
 * duration to LENGTH_LONG.
 */
package com.fenririo.utils.ext

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes

@SuppressLint("AvoidUsageApiCheck")
fun Context.showToast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, content, duration).show()
}

@SuppressLint("AvoidUsageApiCheck")
fun Context.showToast(@StringRes id: Int, duration: Int = Toast.LENGTH_SHORT) {
    showToast(getString(id), duration)
}

@SuppressLint("AvoidUsageApiCheck")
fun Context.showLongToast(content: String) {
    showToast(content, Toast.LENGTH_LONG)
}

@SuppressLint("AvoidUsageApiCheck")
fun Context.showLongToast(@StringRes id: Int) {
    showToast(id, Toast.LENGTH_LONG)
}

@SuppressLint("AvoidUsageApiCheck")
fun Any.showToast(context: Context, content: String, duration: Int = Toast.LENGTH_SHORT) {
    context.showToast(content, duration)
}

@SuppressLint("AvoidUsageApiCheck")
fun Any.showToast(context: Context, @StringRes id: Int, duration: Int = Toast.LENGTH_SHORT) {
    context.showToast(id, duration)
}

@SuppressLint("AvoidUsageApiCheck")
fun Any.showLongToast(context: Context, content: String) {
    context.showLongToast(content)
}

@SuppressLint("AvoidUsageApiCheck")
fun Any.showLongToast(context: Context, @StringRes id: Int) {
    context.showLongToast(id)
}
