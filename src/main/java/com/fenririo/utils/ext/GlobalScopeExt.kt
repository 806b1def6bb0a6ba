/*
 * Starts coroutines on the Main, IO or Default dispatcher, with an optional delay, in
 * GlobalFlowScope's scope, any CoroutineScope or a ViewModel's viewModelScope. The Global and
 * ViewModel variants pass through to the CoroutineScope extensions. Each of those launches on its
 * dispatcher, waits delayTime if it is nonzero, then runs func. blockForResult turns a callback
 * API into a suspend call that gives up after a timeout.
 */
package com.fenririo.utils.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenririo.utils.flow.GlobalFlowScope
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 该工具类下所有函数, Global<方法>, 代表在GlobalFlowScope中启动协程
 */
fun launchGlobalMain(delayTime: Long = 0L, func: suspend CoroutineScope.() -> Unit): Job {
    return GlobalFlowScope.scope.launchMain(delayTime, func)
}

fun launchGlobalIO(delayTime: Long = 0L, func: suspend CoroutineScope.() -> Unit): Job {
    return GlobalFlowScope.scope.launchIO(delayTime, func)
}

/**
 * Unlike the other launchers, func here has no CoroutineScope receiver, so this launches directly
 * instead of reusing launchDefault.
 */
fun launchGlobalDefault(delayTime: Long = 0L, func: suspend () -> Unit): Job {
    return GlobalFlowScope.scope.launch(Dispatchers.Default) {
        // A zero delay skips the delay call, so func starts as soon as the dispatcher runs the
        // coroutine.
        if (delayTime != 0L) {
            delay(delayTime)
        }
        func()
    }
}

fun CoroutineScope.launchMain(delayTime: Long = 0L, func: suspend CoroutineScope.() -> Unit): Job {
    return launch(Dispatchers.Main) {
        if (delayTime != 0L) {
            delay(delayTime)
        }
        func()
    }
}

fun CoroutineScope.launchIO(delayTime: Long = 0L, func: suspend CoroutineScope.() -> Unit): Job {
    return launch(Dispatchers.IO) {
        if (delayTime != 0L) {
            delay(delayTime)
        }
        func()
    }
}

fun CoroutineScope.launchDefault(delayTime: Long = 0L, func: suspend CoroutineScope.() -> Unit): Job {
    return launch(Dispatchers.Default) {
        if (delayTime != 0L) {
            delay(delayTime)
        }
        func()
    }
}

/**
 * This suspends the caller until func finishes on Main. The delay also runs on Main, so delayTime
 * adds to the caller's wait.
 */
suspend fun CoroutineScope.withContextMain(delayTime: Long = 0L, func: suspend CoroutineScope.() -> Unit) {
    return withContext(Dispatchers.Main) {
        if (delayTime != 0L) {
            delay(delayTime)
        }
        func()
    }
}

suspend fun CoroutineScope.withContextIO(delayTime: Long = 0L, func: suspend CoroutineScope.() -> Unit) {
    return withContext(Dispatchers.IO) {
        if (delayTime != 0L) {
            delay(delayTime)
        }
        func()
    }
}

fun ViewModel.launchMain(delayTime: Long = 0L, func: suspend CoroutineScope.() -> Unit): Job {
    return viewModelScope.launchMain(delayTime, func)
}

fun ViewModel.launchIO(delayTime: Long = 0L, func: suspend CoroutineScope.() -> Unit): Job {
    return viewModelScope.launchIO(delayTime, func)
}

fun ViewModel.launchDefault(delayTime: Long = 0L, func: suspend CoroutineScope.() -> Unit): Job {
    return viewModelScope.launchDefault(delayTime, func)
}

/**
 * suspend 转换回调为挂起函数并返回结果, 超时返回null
 * [block] 方法中都应该调用result的恢复成功方法
 */
suspend fun <T> blockForResult(timeOut: Long = 10 * 1000, block: (CancellableContinuation<T>) -> Unit): T? {
    // With the default 10000 ms, if block has not resumed the continuation within 10 s, the inner
    // suspension is cancelled and null is returned. A resumed null value looks the same as a
    // timeout.
    return withTimeoutOrNull(timeOut) {
        suspendCancellableCoroutine<T> {
            // Resuming with an exception throws it out of blockForResult instead of returning
            // null.
            block(it)
        }
    }
}
