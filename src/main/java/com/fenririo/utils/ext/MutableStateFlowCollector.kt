/*
 * Forwards each collected value into a MutableStateFlow with tryEmit, which never suspends and
 * always succeeds for a state flow.
 */
package com.fenririo.utils.ext

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

private class MutableStateFlowCollector<T>(private val flow: MutableStateFlow<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        flow.tryEmit(value)
    }
}
