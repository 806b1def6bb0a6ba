package com.fenririo.utils

import android.os.Looper
import androidx.lifecycle.ViewModel
import com.fenririo.utils.ext.blockForResult
import com.fenririo.utils.ext.collect
import com.fenririo.utils.ext.collectOnce
import com.fenririo.utils.ext.collectWithEnd
import com.fenririo.utils.ext.createSharedFlow
import com.fenririo.utils.ext.createStateFlow
import com.fenririo.utils.ext.launchDefault
import com.fenririo.utils.ext.launchGlobalDefault
import com.fenririo.utils.ext.launchGlobalIO
import com.fenririo.utils.ext.launchGlobalMain
import com.fenririo.utils.ext.launchIO
import com.fenririo.utils.ext.launchMain
import com.fenririo.utils.ext.toStateFlow
import com.fenririo.utils.ext.toXSharedFlow
import com.fenririo.utils.ext.toXStateFlow
import com.fenririo.utils.ext.tryCatch
import com.fenririo.utils.ext.tryCatchForExcIntent
import com.fenririo.utils.ext.tryCatchForResult
import com.fenririo.utils.ext.tryCatchWithoutPrint
import com.fenririo.utils.ext.trySuspend
import com.fenririo.utils.ext.withContextIO
import com.fenririo.utils.ext.withContextMain
import com.fenririo.utils.flow.FlowScope
import com.fenririo.utils.flow.GlobalFlowScope
import com.fenririo.utils.flow.XSharedFlow
import com.fenririo.utils.util.ioAsync
import com.fenririo.utils.util.then
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlin.coroutines.resume

@RunWith(RobolectricTestRunner::class)
class FlowTest {
    private val scope = CoroutineScope(Job())

    /** Runs the main looper (Dispatchers.Main) on, its clock too, until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        assertTrue(done())
    }

    private fun <T> await(block: suspend CoroutineScope.() -> T): T = runBlocking { withTimeout(5000) { block() } }

    @Test
    fun flowCollectorsStopWhereTheyShould() {
        val seen = CopyOnWriteArrayList<Int>()
        await {
            listOf(
                scope.collect(flowOf(1, 2)) { seen.add(it) },
                flowOf(3).collect(scope) { seen.add(it) },
                scope.collectOnce(flowOf(4, 99)) { seen.add(it) },
                // Values run until the predicate holds; the matching one and those after it don't.
                scope.collectWithEnd(flowOf(5, 6, 99), { seen.add(it) }) { it == 6 },
                flowOf(7, 8, 99).collectWithEnd(scope, { seen.add(it) }) { it == 8 },
            ).joinAll()
        }
        assertEquals(listOf(1, 2, 3, 4, 5, 7), seen.sorted())

        assertEquals(3, await { flowOf(1, 2, 3).toStateFlow(scope, 0).first { it == 3 } })
        assertEquals(3, await { scope.createStateFlow(0) { flowOf(1, 2, 3) }.first { it == 3 } })
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun xStateFlowCollectsOnlyOnce() {
        val state = flowOf(5).toXStateFlow(scope, 0)
        assertEquals(0, state.value)
        val seen = CopyOnWriteArrayList<Int>()
        val first = scope.collect(state) { seen.add(it) }
        waitFor { seen.contains(5) }
        assertEquals(5, state.value)
        // Later calls return at once: an unguarded first { false } would never return.
        await { state.collect { seen.add(-1) }; state.collectLatest { seen.add(-1) }; state.first { false } }
        assertTrue(-1 !in seen)
        first.cancel()
    }

    private fun shared(distinct: Boolean): Pair<XSharedFlow<Int>, List<Int>> {
        val gate = CompletableDeferred<Unit>()
        val flow = scope.createSharedFlow(distinct) { flow { emit(0); gate.await(); listOf(1, 1, 2, 2, 3).forEach { emit(it) } } }
        val seen = CopyOnWriteArrayList<Int>()
        scope.launch { flow.collect { if (it == 0) gate.complete(Unit) else seen.add(it) } }
        waitFor { seen.lastOrNull() == 3 }
        return flow to seen
    }

    @Test
    fun sharedFlowsHandOnValuesDistinctWhenAsked() {
        val (distinct, distinctSeen) = shared(true)
        assertEquals(listOf(1, 2, 3), distinctSeen)
        assertEquals(3, distinct.value)
        assertEquals(listOf(1, 1, 2, 2, 3), shared(false).second)

        val source = MutableSharedFlow<Int>(replay = 1)
        val xs = source.toXSharedFlow()
        assertNull(xs.value)
        source.tryEmit(7)
        val seen = ConcurrentHashMap<String, Int>()
        await {
            scope.collectOnce(xs) { seen["once"] = it }.join()
            xs.first { it == 7 }
            val runOnce = launch(start = CoroutineStart.UNDISPATCHED) { xs.collectRunOnce { seen["runOnce"] = it } }
            xs.collectRunOnce { throw AssertionError("second collectRunOnce ran") }
            runOnce.cancel()
        }
        val jobs = listOf(scope.collect(xs) { seen["scope"] = it }, xs.collect(scope) { seen["ext"] = it })
        waitFor { seen.size == 4 }
        assertEquals(setOf(7), seen.values.toSet())
        jobs.forEach { it.cancel() }
    }

    class Model : ViewModel()

    @Test
    fun launchersRunOnTheirDispatchers() {
        val threads = ConcurrentHashMap<String, String>()
        fun record(key: String) = threads.put(key, Thread.currentThread().name)
        launchGlobalMain(20) { record("globalMain") }
        launchGlobalIO(20) { record("globalIO") }
        launchGlobalDefault(20) { record("globalDefault") }
        scope.launchMain { record("main") }
        scope.launchIO { record("io") }
        scope.launchDefault(5) { record("default") }
        val model = Model()
        model.launchMain { record("vmMain") }
        model.launchIO { record("vmIO") }
        model.launchDefault { record("vmDefault") }
        GlobalFlowScope.launchMain { record("gfsMain") }
        GlobalFlowScope.launchIO { record("gfsIO") }
        scope.launchIO {
            withContextMain { record("withMain") }
            withContextIO(5) { record("withIO") }
        }
        var then: String? = null
        scope.ioAsync { Thread.currentThread().name }.then { then = "$it -> ${Thread.currentThread().name}" }
        waitFor { threads.size == 13 && then != null }
        val main = Looper.getMainLooper().thread.name
        for ((key, name) in threads) {
            if (key.endsWith("ain")) assertEquals(key, main, name) else assertTrue(key, name.startsWith("DefaultDispatcher-worker"))
        }
        assertTrue(then!!.matches(Regex("DefaultDispatcher-worker-\\d+ -> $main")))

        assertEquals(5, await { blockForResult<Int>(1000) { c -> thread { c.resume(5) } } })
        assertNull(await { blockForResult<Int>(50) { } })
    }

    @Test
    fun flowScopeRunsItsJobsUntilReleased() {
        val flowScope = FlowScope("test")
        val seen = ConcurrentHashMap<String, Any>()
        flowScope.launchMain { seen["main"] = Thread.currentThread().name }
        flowScope.launchIO { seen["io"] = 1 }
        flowScope.launch { seen["launch"] = 1 }
        flowScope.collect(flowOf(1)) { seen["collect"] = it }
        flowScope.collectOnce(flowOf(2, 9)) { seen["once"] = it }
        flowScope.collectWithEnd(flowOf(3, 9), { seen["end"] = it }) { it == 9 }
        val shared = flowScope.createSharedFlow { flowOf(4) }
        flowScope.collect(shared) { seen["shared"] = it }
        flowScope.collectOnce(shared) { seen["sharedOnce"] = it }
        val state = flowScope.createStateFlow(0) { flowOf(5) }
        waitFor { seen.size == 8 && shared.value == 4 }
        assertEquals(5, await { state.first { it == 5 } })
        assertEquals(listOf(1, 2, 3, 4, 4), listOf("collect", "once", "end", "shared", "sharedOnce").map { seen[it] })

        val pending = flowScope.launchIO(60_000) { }
        val collector = flowScope.collect(shared) { }
        flowScope.release()
        assertTrue(pending.isCancelled && collector.isCancelled)
        assertTrue(flowScope.launch { }.isCancelled)
    }

    @Test
    fun exceptionHelpersSwallowThrows() {
        val boom = IllegalStateException("boom")
        tryCatch { throw boom }
        tryCatchWithoutPrint { throw boom }
        tryCatchForExcIntent { throw boom }
        assertEquals("Result = IntentError = boom\n\n ", ShadowLog.getLogsForTag("AutoOpen").last().msg)
        var caught: Throwable? = null
        tryCatch({ throw boom }, { caught = it })
        assertSame(boom, caught)
        assertEquals("fallback", tryCatchForResult("fallback") { throw boom })
        assertEquals("fallback", tryCatchForResult<String?>("fallback") { null })
        assertEquals("value", tryCatchForResult("fallback") { "value" })
        await { trySuspend { throw boom } }
    }
}
