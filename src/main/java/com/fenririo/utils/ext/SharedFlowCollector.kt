/*
 * Forwards each collected value into a MutableSharedFlow with emit, which may suspend the
 * collector while that flow's buffer is full.
 */
package com.fenririo.utils.ext

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

private class SharedFlowCollector<T>(private val flow: MutableSharedFlow<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        flow.emit(value)
    }
}
