/*
 * Holds a single app-wide scope and forwards launchMain and launchIO to it; having no release(),
 * its jobs end only when they finish or are cancelled one by one.
 */
package com.fenririo.utils.flow

import com.fenririo.utils.ext.launchIO
import com.fenririo.utils.ext.launchMain
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 全局FlowScope, 用于App作用域
 */
object GlobalFlowScope {
    val scope = CoroutineScope(CoroutineName(GlobalFlowScope::class.java.name))

    /**
     * @see [launchMain]
     */
    fun launchMain(delayTime: Long = 0, func: suspend CoroutineScope.() -> Unit): Job {
        return scope.launchMain(delayTime, func)
    }

    /**
     * @see [launchIO]
     */
    fun launchIO(delayTime: Long = 0, func: suspend CoroutineScope.() -> Unit): Job {
        return scope.launchIO(delayTime, func)
    }
}
