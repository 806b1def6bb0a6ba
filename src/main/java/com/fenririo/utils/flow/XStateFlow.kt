/*
 * Shares one AtomicBoolean between collect, collectLatest and first, so whichever runs first
 * claims the flow and later calls to any of the three return at once; value is never gated.
 */
package com.fenririo.utils.flow

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

// Wraps a StateFlow so that only the first collecting call actually collects; later calls return at once.
class XStateFlow<T>(
    private val flow: StateFlow<T>
) {

    /**
     * Set by compareAndSet and never reset, so at most one collection happens over the wrapper's
     * lifetime.
     */
    private val initStatus = AtomicBoolean(false)

    @InternalCoroutinesApi
    suspend fun collect(collector: FlowCollector<T>) {
        if (initStatus.compareAndSet(false, true)) {
            flow.collect(collector)
        }
    }

    suspend fun collectLatest(action: suspend (value: T) -> Unit) {
        if (initStatus.compareAndSet(false, true)) {
            flow.collectLatest(action)
        }
    }

    val value: T
        get() = flow.value

    @InternalCoroutinesApi
    suspend fun first(predicate: suspend (value: T) -> Boolean) {
        if (initStatus.compareAndSet(false, true)) {
            // The matching element is discarded; this call only suspends until the predicate
            // holds.
            flow.first(predicate)
        }
    }
}
