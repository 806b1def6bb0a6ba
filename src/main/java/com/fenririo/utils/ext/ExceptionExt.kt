/*
 * Helpers that run a block and absorb any Throwable. They differ in whether they print, log,
 * notify a callback or return a fallback value. The suspend variant rethrows CancellationException
 * so that coroutine cancellation still propagates.
 */
package com.fenririo.utils.ext

import com.fenririo.utils.log.Logger
import kotlin.coroutines.cancellation.CancellationException

inline fun tryCatch(func: () -> Unit) {
    try {
        func.invoke()
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
fun Any.tryCatchForExcIntent(func: () -> Unit) {
    try {
        func.invoke()
    } catch (e: Throwable) {
        e.printStackTrace()
        Logger.e("AutoOpen", "Result = IntentError = ${e.message}\n\n ")
    }
}
/**
 * Unlike the other helpers, this one neither prints nor logs the error.
 */
inline fun Any.tryCatchWithoutPrint(func: () -> Unit) {
    try {
        func.invoke()
    } catch (e: Throwable) {
    }
}

inline fun Any.tryCatch(func: () -> Unit, noinline error: ((Throwable) -> Unit)? = null) {
    try {
        func.invoke()
    } catch (e: Throwable) {
        error?.invoke(e)
        e.printStackTrace()
    }
}

/**
 * 调用方法增加返回值 tryCatchForResult
 */
inline fun <T> Any.tryCatchForResult(errorParams: T, func: () -> T): T {
    return try {
        // A null result is also replaced by errorParams, not only a thrown error.
        func.invoke() ?: errorParams
    } catch (e: Throwable) {
        e.printStackTrace()
        errorParams
    }
}

/**
 * Suspend tryCatch
 */
suspend fun Any.trySuspend(func: suspend () -> Unit) {
    try {
        func.invoke()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
