/*
 * Checks each value with a suspending predicate and runs the scope-bound action on matches only.
 */
package com.fenririo.utils.ext

import kotlinx.coroutines.CoroutineScope

private class CollectWithEndAction2(
        private val predicate: suspend (Any?) -> Boolean,
        private val func: suspend CoroutineScope.(Any?) -> Unit,
        private val scope: CoroutineScope) {
    suspend operator fun invoke(value: Any?): Boolean {
        // The predicate runs before func; a false verdict is returned without calling func.
        return predicate(value).also {
            if (it) func(scope, value)
        }
    }
}
