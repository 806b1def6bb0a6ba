/*
 * Stores a scope and a suspending receiver lambda, and forwards every invoked value to that
 * lambda.
 */
package com.fenririo.utils.ext

import kotlinx.coroutines.CoroutineScope

private class CollectAction4(
    private val func: suspend CoroutineScope.(Any?) -> Unit,
    private val scope: CoroutineScope
) {
    suspend operator fun invoke(value: Any?) {
        func(scope, value)
    }
}
