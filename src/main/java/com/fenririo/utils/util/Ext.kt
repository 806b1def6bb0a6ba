/*
 * Kotlin extension helpers for converting sp and dp units, reading display metrics, getting the
 * package's version code and name, and showing toasts. ioAsync and then are meant to be chained:
 * ioAsync starts work on Dispatchers.IO in the receiver scope, and then waits for the result on
 * the main thread and passes it to a callback.
 */
package com.fenririo.utils.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.widget.Toast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 将sp单位的值转换为px单位的值
 *
 * @param context  上下文
 * @return px单位的值
 */
fun Float.sp(context: Context): Float {
    // COMPLEX_UNIT_SP uses the scaled density, so the user's font-size setting is included, unlike
    // dp below.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this,
        context.resources.displayMetrics
    )
}

fun Int.dp(context: Context): Int {
    val density = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds non-negative results to the nearest integer: 3 at a
    // density of 2.625 gives 7.875 + 0.5, which becomes 8.
    return (this * density + 0.5f).toInt()
}


/**
 * 在IO线程中执行代码块并返回Deferred。
 *
 * @param start 协程启动模式
 * @param block 代码块
 * @return 一个延迟执行的Job
 */
fun <T> CoroutineScope.ioAsync(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> T
): Deferred<T> {
    // Because async runs in the receiver scope, cancelling that scope also cancels the IO work.
    return async(Dispatchers.IO, start, block)
}

/**
 * 在主线程中等待结果并回调
 */
fun <T> Deferred<T>.then(block: (T) -> Unit): Job {
    // The job runs in GlobalScope, so it is not tied to the caller's lifecycle; if the Deferred
    // fails, await rethrows inside this job and block is never called.
    return GlobalScope.launch(Dispatchers.Main) {
        block(await())
    }
}

/**
 * 获取设备的高度
 */
fun Context.getDensityHeight(): Int {
    return this.resources.displayMetrics.heightPixels
}

/**
 * 获取设备的宽度
 */
fun Context.getDensityWidth(): Int {
    return this.resources.displayMetrics.widthPixels
}

/**
 * 获取设备的密度系数
 */
fun Context.dip(): Float {
    return this.resources.displayMetrics.density
}

/**
 *  获取当前应用程序的version code
 */
fun Context.getVersionCode(): Long {
    var versionCode: Long = 0
    try {
        val packageInfo =
            applicationContext.packageManager.getPackageInfo(packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From P the 64-bit longVersionCode is read; on earlier versions the int versionCode
            // is widened to Long.
            versionCode = packageInfo.longVersionCode
        } else versionCode = packageInfo.versionCode.toLong()
    } catch (ex: PackageManager.NameNotFoundException) {
    }
    // Stays 0 when the package lookup throws NameNotFoundException.
    return versionCode
}

/**
 * 获取应用程序的 version name
 */
fun Context.getVersionName(): String {
    // "1.0" is returned when the package lookup fails.
    var appVersionName = "1.0"
    try {
        val packageInfo =
            applicationContext.packageManager.getPackageInfo(packageName, 0)
        appVersionName = packageInfo.versionName
    } catch (ex: PackageManager.NameNotFoundException) {
    }
    return appVersionName
}

fun Context.showLongToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

fun Context.showShortToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
