package com.fenririo.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import com.fenririo.utils.appinfo.AppInfoUtils
import com.fenririo.utils.common.DateUtils
import com.fenririo.utils.common.DebugUtils
import com.fenririo.utils.common.FastClickUtils
import com.fenririo.utils.common.MMKVUtils
import com.fenririo.utils.common.ParseUtils
import com.fenririo.utils.concurrent.PerfThreadPools
import com.fenririo.utils.concurrent.RunnableWrapper
import com.fenririo.utils.concurrent.ThreadPoolUtils
import com.fenririo.utils.device.ProductUtils
import com.fenririo.utils.device.UsbUtils
import com.fenririo.utils.event.KeyEventUtils
import com.fenririo.utils.ext.debugShowBundleParams
import com.fenririo.utils.reflect.ReflectException
import com.fenririo.utils.reflect.ReflectUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class CommonTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Utils.initUtils(app)
    }

    private fun install(name: String, flags: Int, launcher: Boolean) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = name
            versionName = "$name-1.2"
            @Suppress("DEPRECATION")
            versionCode = 12
            applicationInfo = ApplicationInfo().apply {
                packageName = name
                this.flags = flags
                nonLocalizedLabel = "Label of $name"
            }
        })
        if (launcher) {
            pm.addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = name; this.name = "$name.Main" } })
        }
    }

    @Test
    fun appInfoUtilsReadsInstalledPackages() {
        install("com.example.user", 0, true)
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, true)
        install("com.example.updated", ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, false)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("channel", "store") }

        assertEquals(listOf("com.example.user", "com.example.system"), AppInfoUtils.getInstalledLauncherApps(app))
        // Only launcher apps are looked at, so the updated system app without one is left out.
        assertEquals(listOf("com.example.system"), AppInfoUtils.getSystemApps(app))
        assertTrue(AppInfoUtils.isSystemApp(app, "com.example.updated"))
        assertFalse(AppInfoUtils.isSystemApp(app, null))
        assertTrue(AppInfoUtils.isUpdatedSysApp(app, "com.example.updated"))
        assertFalse(AppInfoUtils.isUpdatedSysApp(app, "com.example.system"))
        assertEquals("Label of com.example.user", AppInfoUtils.getAppNameByPkgName(app, "com.example.user"))
        assertNull(AppInfoUtils.getAppNameByPkgName(app, "com.example.missing"))
        assertNotNull(AppInfoUtils.getAppIconByPkgName(app, "com.example.user"))
        assertNull(AppInfoUtils.getAppIconByPkgName(app, "com.example.missing"))
        assertTrue(AppInfoUtils.isInstalled(app, "com.example.user"))
        assertFalse(AppInfoUtils.isInstalled(app, "com.example.missing"))
        assertFalse(AppInfoUtils.isInstalled(app, ""))
        assertEquals("com.example.user-1.2", AppInfoUtils.getAppVersion(app, "com.example.user"))
        assertNull(AppInfoUtils.getAppVersion(app, "com.example.missing"))
        assertEquals(12, AppInfoUtils.getAppVersionCode(app, "com.example.user"))
        assertEquals(0, AppInfoUtils.getAppVersionCode(app, null))
        assertEquals("store", AppInfoUtils.getAppMetaData(app, "channel"))
        assertNull(AppInfoUtils.getAppMetaData(app, ""))
        assertEquals("com.example.system", AppInfoUtils.getPackageInfo(app, "com.example.system")!!.packageName)
        assertNull(AppInfoUtils.getPackageInfo(app, "com.example.missing"))

        // No task runs yet: the lookup fails and gives null; with one set, its top activity.
        assertNull(AppInfoUtils.getRunningActivityName(app))
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = android.content.ComponentName("com.example.user", "com.example.user.Main")
        }))
        assertEquals("com.example.user.Main", AppInfoUtils.getRunningActivityName(app))
        // The JVM's own /proc entry names the java command; a pid without one gives null.
        assertTrue(AppInfoUtils.getProcessName(ProcessHandle.current().pid().toInt())!!.contains("java"))
        assertNull(AppInfoUtils.getProcessName(-1))
    }

    @Test
    fun dateUtilsFormatsAndParses() {
        val time = 1_700_000_000_000L
        val text = DateUtils.getStringByFormat(time, DateUtils.dateFormatYMDHMS)!!
        assertTrue(text.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
        assertEquals(time, DateUtils.getDateByFormat(text, DateUtils.dateFormatYMDHMS)!!.time)
        assertEquals(time, DateUtils.formatTime(text, DateUtils.dateFormatYMDHMS))
        assertNull(DateUtils.getStringByFormat(time, "bad pattern q"))
        assertNull(DateUtils.getDateByFormat("not a date", DateUtils.dateFormatYMD))
        assertEquals(-1L, DateUtils.formatTime("not a date", DateUtils.dateFormatYMD))
        assertEquals(-1L, DateUtils.formatTime("2023-01-01", "bad pattern q"))
        val year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR).toString()
        assertTrue(DateUtils.getCurrentDateString()!!.contains(year))
        // The device style shows the year only along with a date, so this is the time of day alone.
        assertTrue(DateUtils.getCurrentTimeString()!!.contains(Regex("\\d{1,2}:\\d{2}")))
    }

    @Test
    fun bundleParamsAreLoggedWithoutNulls() {
        val bundle = Bundle().apply { putInt("count", 2); putString("empty", null); putString("name", "box") }
        DebugUtils.showBundleParams(bundle)
        bundle.debugShowBundleParams("BundleTag")
        for (tag in listOf("DebugUtils", "BundleTag")) {
            val lines = ShadowLog.getLogsForTag(tag).map { it.msg }
            assertEquals(2, lines.size)
            assertTrue(lines.contains("showBundleParams key = count,value = 2,class = class java.lang.Integer"))
            assertTrue(lines.contains("showBundleParams key = name,value = box,class = class java.lang.String"))
        }
    }

    @Test
    fun fastClickGuardsOnlyInsideTheWindow() {
        FastClickUtils.isFastDoubleClick(100)
        Thread.sleep(10)
        assertTrue(FastClickUtils.isFastDoubleClick(100))
        Thread.sleep(150)
        assertFalse(FastClickUtils.isFastDoubleClick(100))
    }

    @Test
    fun mmkvUtilsStoresValuesAndInitializesItself() {
        // No MMKVUtils.init here: the first use initializes from the Application in AppUtils.
        MMKVUtils.putString("s", "text")
        assertTrue(MMKVUtils.isInit())
        MMKVUtils.putLong("l", 5_000_000_000L)
        MMKVUtils.putInt("i", 42)
        MMKVUtils.putBoolean("b", true)
        MMKVUtils.putBytes("bytes", byteArrayOf(1, 2, 3))
        MMKVUtils.putStringSet("set", setOf("a", "b"))
        assertEquals("text", MMKVUtils.getString("s"))
        assertEquals(5_000_000_000L, MMKVUtils.getLong("l"))
        assertEquals(42, MMKVUtils.getInt("i"))
        assertTrue(MMKVUtils.getBoolean("b"))
        assertArrayEquals(byteArrayOf(1, 2, 3), MMKVUtils.getBytes("bytes"))
        assertEquals(setOf("a", "b"), MMKVUtils.getStringSet("set"))
        assertEquals("dflt", MMKVUtils.getString("missing", "dflt"))
        assertEquals(0, MMKVUtils.getInt("missing"))
        assertNull(MMKVUtils.getBytes("missing"))
    }

    @Test
    fun parseUtilsFallsBackToDefaults() = with(ParseUtils) {
        assertEquals(12, "12".toIntSafety())
        assertEquals(7, "1.5".toIntSafety(7))
        assertEquals(3, null.toIntSafety(3))
        assertEquals(Color.RED, "#FF0000".toColorSafety(0))
        assertEquals(5, "nope".toColorSafety(5))
        assertEquals(5, null.toColorSafety(5))
    }

    @Test
    fun perfThreadPoolsRunNowAndLater() {
        val names = CopyOnWriteArrayList<String>()
        val latch = CountDownLatch(4)
        val task = Runnable { names.add(Thread.currentThread().name); latch.countDown() }
        val start = System.nanoTime()
        PerfThreadPools.getIOPool().execute(task)
        PerfThreadPools.getCPUPool(false).executeDelay(task, 0)
        PerfThreadPools.getIOPool().executeDelay(task, 60)
        PerfThreadPools.getCPUPool(true).executeDelay(task, 60, TimeUnit.MILLISECONDS)
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(60))
        assertEquals(2, names.count { it.matches(Regex("Perf-IOThreadPool-\\d+")) })
        assertEquals(2, names.count { it.matches(Regex("Perf-CPUThreadPool-\\d+")) })
    }

    private class Task(private val fail: Boolean) : RunnableWrapper() {
        val done = CountDownLatch(1)
        var ranAs = ""
        var result: Any? = null
        var onMain = false

        override fun name() = "task-worker"
        override fun priority() = Thread.MAX_PRIORITY

        override fun execute() {
            ranAs = "${Thread.currentThread().name}/${Thread.currentThread().priority}"
            if (fail) throw IllegalStateException("boom")
        }

        override fun afterExecute() = done.countDown()
        override fun onSuccess(consumeTime: Long) { result = consumeTime; onMain = Looper.myLooper() == Looper.getMainLooper() }
        override fun onFail(t: Throwable) { result = t; onMain = Looper.myLooper() == Looper.getMainLooper() }
    }

    @Test
    fun runnableWrapperReportsOnTheMainThread() {
        val ok = Task(false)
        val bad = Task(true)
        PerfThreadPools.getIOPool().execute(ok)
        PerfThreadPools.getIOPool().execute(bad)
        assertTrue(ok.done.await(5, TimeUnit.SECONDS) && bad.done.await(5, TimeUnit.SECONDS))
        assertNull(ok.result)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("task-worker/${Thread.MAX_PRIORITY}", ok.ranAs)
        assertTrue(ok.result is Long && ok.onMain)
        assertEquals("boom", (bad.result as IllegalStateException).message)
        assertTrue(bad.onMain)
    }

    @Test
    fun threadPoolUtilsExecutesSchedulesAndCancels() {
        val pool = ThreadPoolUtils.getInstance()
        val latch = CountDownLatch(2)
        pool.execute { latch.countDown() }
        pool.scheduled({ latch.countDown() }, 30)
        assertTrue(latch.await(5, TimeUnit.SECONDS))

        val ticks = AtomicInteger()
        pool.scheduleAtFixedRate({ ticks.incrementAndGet() }, 0, 10)
        val deadline = System.currentTimeMillis() + 5000
        while (ticks.get() < 3 && System.currentTimeMillis() < deadline) Thread.sleep(5)
        pool.cancel()
        val atCancel = ticks.get()
        assertTrue(atCancel >= 3)
        Thread.sleep(100)
        assertTrue(ticks.get() <= atCancel + 1)
    }

    @Test
    fun productUtilsWritesAndReadsProperties() {
        ProductUtils.setProp("debug.fenririo.mode", "on")
        assertEquals("on", ProductUtils.getProp("debug.fenririo.mode"))
        assertEquals("off", ProductUtils.getProp("debug.fenririo.unknown", "off"))
        assertEquals("d", ProductUtils.getProp("", "d"))
        assertNull(ProductUtils.getProp(null))
        ProductUtils.setProp("", "ignored")
        assertEquals("key is empty", ShadowLog.getLogsForTag("setProp").last().msg)
    }

    @Test
    fun usbUtilsGivesCapacityOfAPath() {
        // 4096-byte blocks: 7,864,320 of them are 30 GB, 3,932,160 still available.
        ShadowStatFs.registerStats("/mnt/usb", 7_864_320, 3_932_160, 3_932_160)
        assertEquals("30.00GB", UsbUtils.getUsbTotalCapacity("/mnt/usb"))
        assertEquals("15.00GB", UsbUtils.getUsbUsedCapacity("/mnt/usb"))
        assertEquals("", UsbUtils.getUsbTotalCapacity(null))
        assertEquals("", UsbUtils.getUsbUsedCapacity(""))
    }

    @Test
    fun keyEventUtilsInjectsKeys() {
        // The platform's input manager takes the events off the main thread (Robolectric's accepts
        // and drops them) and refuses on the main thread, which the 2-argument form prints.
        val err = ByteArrayOutputStream()
        val stderr = System.err
        System.setErr(PrintStream(err, true))
        try {
            val worker = Thread {
                KeyEventUtils.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)
                KeyEventUtils.sendKeyEvent(KeyEvent.KEYCODE_BACK)
            }
            worker.start()
            worker.join(5000)
            assertEquals("", err.toString())
            KeyEventUtils.sendKeyEvent(KeyEvent.KEYCODE_BACK)
            assertEquals("", err.toString())
            KeyEventUtils.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)
            assertTrue(err.toString().contains("can not be called from the main application thread"))
        } finally {
            System.setErr(stderr)
        }
    }

    @Test
    fun initUtilsHandsTheAppToTheHelpers() {
        Utils.initUtils(RuntimeEnvironment.getApplication())
        // DateUtils formats by the device's style through the Application that AppUtils holds.
        assertTrue(DateUtils.getStringByFormat(1_700_000_000_000L)!!.contains("2023"))
    }

    @Test
    fun reflectUtilsCallsStaticMethodsAndThrowsForMissingOnes() {
        assertEquals(7, ReflectUtils.reflect("java.lang.Math").method("max", 3, 7).get<Int>())
        assertThrows(ReflectException::class.java) {
            ReflectUtils.reflect("java.lang.Math").method("max", "3", 7)
        }
        assertThrows(ReflectException::class.java) { ReflectUtils.reflect("no.such.Clazz") }
    }
}
