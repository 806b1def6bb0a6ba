/*
 * Wraps a SharedFlow so all collecting goes through one flow that distinctUntilChanged() can
 * narrow in place.
 */
package com.fenririo.utils.flow

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

class XSharedFlow<T>(private val sharedFlow: SharedFlow<T>) {
    private var flow: Flow<T> = sharedFlow
    private val initStatus = AtomicBoolean(false)

    suspend fun collect(action: suspend (value: T) -> Unit) {
        flow.collect(action)
    }

    suspend fun collectRunOnce(action: suspend (value: T) -> Unit) {
        // Only the first caller on this instance collects; later or concurrent calls return at
        // once, and the flag is never reset.
        if (initStatus.compareAndSet(false, true)) {
            flow.collect(action)
        }
    }

    suspend fun collectLatest(action: suspend (value: T) -> Unit) = flow.collectLatest(action)

    suspend fun first(predicate: suspend (value: T) -> Boolean) {
        flow.first(predicate)
    }

    /**
     * Mutates this instance, so every later collect uses the filtered flow, while value still
     * reads the raw replay cache.
     */
    fun distinctUntilChanged() = apply { flow = flow.distinctUntilChanged() }

    /**
     * Null when the replay cache is empty, as with replay 0 or before any emission.
     */
    val value get() = sharedFlow.replayCache.getOrNull(0)

    fun getFlow(): Flow<T> = flow

}
