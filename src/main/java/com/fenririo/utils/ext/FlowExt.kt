/*
 * Wraps flow collection and conversion in jobs launched on a given scope through launchIO.
 * Collectors either stop at the first value that passes a test, or run a block per value with
 * collectLatest. The builders start a job that copies a supplied flow into a mutable hot flow, and
 * return that flow at once, before any value has arrived.
 */
package com.fenririo.utils.ext

import com.fenririo.utils.flow.XSharedFlow
import com.fenririo.utils.flow.XStateFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

// Runs func for each value until predicate returns true, then stops collecting.
fun <T> CoroutineScope.collectWithEnd(
    flow: Flow<T>, func: suspend CoroutineScope.(T) -> Unit,
    predicate: suspend (T) -> Boolean
): Job = this.launchIO {
    // first returns on the first value where predicate is true, and func never runs for that
    // value: for 1, 2, 3 with predicate it >= 2, func runs on 1 only. If the flow ends with no
    // match, first throws NoSuchElementException inside the job.
    flow.first {
        val r = predicate.invoke(it)
        if (!r) this.func(it)
        r
    }
}

fun <T> Flow<T>.collectWithEnd(
    scope: CoroutineScope, func: suspend CoroutineScope.(T) -> Unit,
    predicate: suspend (T) -> Boolean
): Job = scope.launchIO {
    this@collectWithEnd.first {
        val r = predicate.invoke(it)
        if (!r) this.func(it)
        r
    }
}

fun <T> CoroutineScope.collectOnce(
    flow: Flow<T>,
    func: suspend CoroutineScope.(T) -> Unit
): Job = this.launchIO {
    // Because the block always returns true, first takes one value, runs func on it and then
    // cancels the upstream.
    flow.first {
        this.func(it)
        true
    }
}

fun <T> CoroutineScope.collectOnce(
    flow: XSharedFlow<T>,
    func: suspend CoroutineScope.(T) -> Unit
): Job = this.launchIO {
    flow.first {
        this.func(it)
        true
    }
}

fun <T> CoroutineScope.collect(flow: Flow<T>, func: suspend CoroutineScope.(T) -> Unit): Job =
    this.launchIO {
        // If a value arrives while func is still suspended for the previous one, that call is
        // cancelled.
        flow.collectLatest {
            this.func(it)
        }
    }

fun <T> Flow<T>.collect(scope: CoroutineScope, func: suspend CoroutineScope.(T) -> Unit): Job =
    scope.launchIO {
        this@collect.collectLatest {
            this.func(it)
        }
    }

fun <T> XSharedFlow<T>.collect(scope: CoroutineScope, func: suspend CoroutineScope.(T) -> Unit): Job =
    scope.launchIO {
        this@collect.collectLatest {
            this.func(it)
        }
    }

fun <T> CoroutineScope.collect(flow: XStateFlow<T>, func: suspend CoroutineScope.(T) -> Unit): Job =
    this.launchIO {
        flow.collectLatest {
            this.func(it)
        }
    }

fun <T> CoroutineScope.collect(flow: XSharedFlow<T>, func: suspend CoroutineScope.(T) -> Unit): Job =
    this.launchIO {
        flow.collectLatest {
            this.func(it)
        }
    }

fun <T> Flow<T>.toStateFlow(scope: CoroutineScope, initialValue: T): StateFlow<T> {
    // WhileSubscribed(5000) keeps the upstream running for five seconds after the last subscriber
    // leaves, so a short gap between subscribers does not restart it.
    return this.stateIn(
        scope,
        SharingStarted.WhileSubscribed(5000),
        initialValue
    )
}

fun <T> Flow<T>.toXStateFlow(scope: CoroutineScope, initialValue: T): XStateFlow<T> {
    val result = this.stateIn(
        scope,
        SharingStarted.WhileSubscribed(5000),
        initialValue
    )
    return XStateFlow(result)
}

fun <T> SharedFlow<T>.toXSharedFlow(): XSharedFlow<T> {
    return XSharedFlow(this)
}

fun <T> CoroutineScope.createMutableStateFlow(
    initialValue: T,
    func: suspend CoroutineScope.() -> Flow<T>
): MutableStateFlow<T> {
    val flow = MutableStateFlow(initialValue)
    this.launchIO {
        // MutableStateFlow is itself a FlowCollector, so every value is forwarded into it, and
        // equal consecutive values are conflated.
        func(this).collect(flow)
    }
    return flow
}

fun <T> CoroutineScope.createStateFlow(
    initialValue: T,
    func: suspend CoroutineScope.() -> Flow<T>
): StateFlow<T> {
    return createMutableStateFlow(initialValue, func).toStateFlow(this, initialValue)
}

fun <T> CoroutineScope.createSharedFlow(
    distinct: Boolean = true,
    func: suspend CoroutineScope.() -> Flow<T>
): XSharedFlow<T> {
    // replay = 1 lets a late subscriber receive the most recent value.
    val flow: MutableSharedFlow<T> = MutableSharedFlow(replay = 1)
    this.launchIO {
        func(this).collect(flow)
    }
    return XSharedFlow(flow).apply {
        if (distinct) {
            this.distinctUntilChanged()
        }
    }
}
