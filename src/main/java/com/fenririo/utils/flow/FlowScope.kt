/*
 * Wraps one CoroutineScope so callers can launch work, collect flows and build state or shared
 * flows in it, then end all of it with release(). Each method forwards to the scope extension of
 * the same name, so every job started here is a child of scope and is cancelled together when
 * release() runs.
 */
package com.fenririo.utils.flow

import com.fenririo.utils.ext.collect
import com.fenririo.utils.ext.collectOnce
import com.fenririo.utils.ext.collectWithEnd
import com.fenririo.utils.ext.createSharedFlow
import com.fenririo.utils.ext.createStateFlow
import com.fenririo.utils.ext.launchIO
import com.fenririo.utils.ext.launchMain
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * FlowScope, 类似于ViewModelScope, 添加了release()用于退出时手动取消Flow作用域
 */
class FlowScope {
    /**
     * Public and mutable: reassigning it redirects later calls, while jobs already started stay in
     * the previous scope and release() no longer reaches them.
     */
    var scope: CoroutineScope

    constructor(name: String) {
        // CoroutineScope() adds a Job when the context has none, which is what lets release()
        // cancel this scope.
        scope = CoroutineScope(CoroutineName(name))
    }

    constructor(scope: CoroutineScope) {
        // The scope is shared, not owned, so release() cancels it for every other user too; if its
        // context has no Job, cancel() throws IllegalStateException.
        this.scope = scope
    }

    /**
     * @see [launchMain]
     */
    fun launchMain(delayTime: Long = 0, func: suspend CoroutineScope.() -> Unit): Job {
        return scope.launchMain(delayTime) { func() }
    }

    /**
     * @see [launchIO]
     */
    fun launchIO(delayTime: Long = 0, func: suspend CoroutineScope.() -> Unit): Job {
        return scope.launchIO(delayTime) { func() }
    }

    fun launch(func: suspend CoroutineScope.() -> Unit): Job {
        return scope.launch { func() }
    }

    /**
     * @see [launchIO]
     * @see [launchMain]
     */
    fun <T> collect(flow: Flow<T>, func: suspend CoroutineScope.(T) -> Unit): Job {
        return scope.collect(flow, func)
    }

    /**
     * @see [launchIO]
     * @see [launchMain]
     */
    fun <T> collect(flow: XSharedFlow<T>, func: suspend CoroutineScope.(T) -> Unit): Job {
        // Separate overload because XSharedFlow is not a Flow; the static type of the argument
        // picks which one runs.
        return scope.collect(flow, func)
    }

    fun <T> collectWithEnd(
        flow: Flow<T>,
        func: suspend CoroutineScope.(T) -> Unit,
        predicate: suspend (value: T) -> Boolean,
    ): Job {
        return scope.collectWithEnd(flow, func, predicate)
    }

    fun <T> collectOnce(flow: Flow<T>, func: suspend CoroutineScope.(T) -> Unit): Job {
        return scope.collectOnce(flow, func)
    }

    fun <T> collectOnce(flow: XSharedFlow<T>, func: suspend CoroutineScope.(T) -> Unit): Job {
        return scope.collectOnce(flow, func)
    }


    /**
     * @see [createStateFlow]
     */
    fun <T> createStateFlow(initValue: T, func: suspend CoroutineScope.() -> Flow<T>): StateFlow<T> {
        return scope.createStateFlow(initValue, func)
    }

    /**
     * @see [createSharedFlow]
     */
    fun <T> createSharedFlow(distinct: Boolean = true, func: suspend CoroutineScope.() -> Flow<T>): XSharedFlow<T> {
        return scope.createSharedFlow(distinct, func)
    }


    /**
     * 关闭Flow作用域
     */
    fun release() {
        // Cancels every child job; jobs launched in this scope afterwards start already cancelled.
        scope.cancel()
    }
}
