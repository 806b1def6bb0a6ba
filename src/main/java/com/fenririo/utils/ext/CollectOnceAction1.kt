/*
 * Runs a suspending action with its stored scope on one value and then reports completion.
 */
package com.fenririo.utils.ext

import kotlinx.coroutines.CoroutineScope

private class CollectOnceAction1(
        private val func: suspend CoroutineScope.(Any?) -> Unit,
        private val scope: CoroutineScope) {
    suspend operator fun invoke(value: Any?): Boolean {
        func(scope, value)
        // Reached only after func returns, so the result is always true; an exception from func
        // propagates instead.
        return true
    }
}
