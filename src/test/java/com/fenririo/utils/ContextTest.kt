package com.fenririo.utils

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.fenririo.utils.ext.addWindowView
import com.fenririo.utils.ext.fromJson
import com.fenririo.utils.ext.ifEmpty
import com.fenririo.utils.ext.isKeyBoardShowing
import com.fenririo.utils.ext.registerReceiverSafety
import com.fenririo.utils.ext.removeWindowView
import com.fenririo.utils.ext.resetWindow
import com.fenririo.utils.ext.showLongToast
import com.fenririo.utils.ext.showToast
import com.fenririo.utils.ext.toActivity
import com.fenririo.utils.ext.toJson
import com.fenririo.utils.ext.toJsonList
import com.fenririo.utils.ext.toReceiver
import com.fenririo.utils.ext.toService
import com.fenririo.utils.ext.unregisterReceiverSafety
import com.fenririo.utils.intent.IntentUtils
import com.fenririo.utils.receiver.HomeKeyReceiver
import com.fenririo.utils.util.showShortToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import com.fenririo.utils.util.showLongToast as showLongToastOfUtil

@RunWith(RobolectricTestRunner::class)
class ContextTest {
    private val app = RuntimeEnvironment.getApplication()
    private val started get() = shadowOf(app).nextStartedActivity

    @Test
    fun intentExtStartsWithTheRightFlags() {
        val action = Intent("com.example.OPEN").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        assertSame(this, toActivity(app, action))
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)

        // An Activity opening a screen of its own package starts it with no flags at all.
        val own = ComponentName(app.packageName, "com.fenririo.utils.Own")
        shadowOf(app.packageManager).addActivityIfNotPresent(own)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        toActivity(activity, Intent().setComponent(own).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        assertEquals(0, shadowOf(activity).nextStartedActivity.flags)
        toActivity(activity, Intent("com.example.OTHER").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(activity).nextStartedActivity.flags)

        toService(app, Intent().setClassName(app, "com.example.Service"))
        assertEquals("com.example.Service", shadowOf(app).nextStartedService.component!!.className)
        toReceiver(app, Intent("com.example.BROADCAST"))
        assertEquals("com.example.BROADCAST", shadowOf(app).broadcastIntents.last().action)
        toActivity(null, action)
        assertNull(started)
    }

    @Test
    fun intentUtilsLaunchesAndResolves() {
        val pm = shadowOf(app.packageManager)
        val main = ComponentName("com.example.app", "com.example.app.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        pm.addIntentFilterForActivity(main, IntentFilter("com.example.VIEW").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val service = ComponentName("com.example.app", "com.example.app.Sync")
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter("com.example.SYNC").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val receiver = ComponentName("com.example.app", "com.example.app.Boot")
        pm.addReceiverIfNotPresent(receiver)
        pm.addIntentFilterForReceiver(receiver, IntentFilter("com.example.BOOT"))

        IntentUtils.launchAPP(app, "com.example.app")
        assertEquals(main, started.component)
        IntentUtils.launchAPP(app, "com.example.none")
        IntentUtils.launchAPP(app, null)
        assertNull(started)
        IntentUtils.launchAction(app, "com.example.VIEW")
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        IntentUtils.launchActionWithPkgName(app, "com.example.VIEW", "com.example.app")
        assertEquals("com.example.app", started.`package`)
        IntentUtils.launchActionWithBundle(app, "com.example.VIEW", Bundle().apply { putInt("page", 2) })
        assertEquals(2, started.getIntExtra("page", 0))
        IntentUtils.launchActionWithBundle(app, "com.example.VIEW", null)
        assertNull(started)
        IntentUtils.launchActivity(app, "com.example.app", "com.example.app.Main")
        started.let {
            assertEquals(main, it.component)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, it.flags)
        }
        IntentUtils.launchActivity(app, null, "com.example.app.Main")
        assertNull(started)
        IntentUtils.launchAppInstallActivity(app, "com.example.app")
        started.let { assertEquals(Intent.ACTION_DELETE, it.action); assertEquals("package:com.example.app", it.dataString) }

        assertTrue(IntentUtils.checkActivityIntent(app, Intent("com.example.VIEW")))
        assertFalse(IntentUtils.checkActivityIntent(app, Intent("com.example.NONE")))
        assertTrue(IntentUtils.checkServiceIntent(app, Intent("com.example.SYNC")))
        assertFalse(IntentUtils.checkServiceIntent(app, Intent("com.example.NONE")))
        assertTrue(IntentUtils.checkReceiverIntent(app, Intent("com.example.BOOT")))
        assertFalse(IntentUtils.checkReceiverIntent(app, Intent("com.example.NONE")))
        assertEquals("com.example.app", IntentUtils.getPkgNameByActivityIntent(app, Intent("com.example.VIEW")))
        assertEquals("com.example.app", IntentUtils.getPkgNameByServiceIntent(app, Intent("com.example.SYNC")))
        assertEquals("com.example.app", IntentUtils.getPkgNameByReceiverIntent(app, Intent("com.example.BOOT")))
        assertNull(IntentUtils.getPkgNameByReceiverIntent(app, Intent("com.example.NONE")))
    }

    data class Point(val x: Int, val name: String)

    @Test
    fun jsonRoundTrips() {
        val json = Point(1, "a").toJson()!!
        assertEquals("""{"x":1,"name":"a"}""", json)
        assertEquals(Point(1, "a"), json.fromJson<Point>(Point::class.java))
        assertEquals(listOf(Point(1, "a"), Point(2, "b")), """[{"x":1,"name":"a"},{"x":2,"name":"b"}]""".toJsonList<Point>())
        assertNull("{bad".fromJson<Point>(Point::class.java))
        assertEquals(emptyList<Point>(), "{bad".toJsonList<Point>())
    }

    private val CLOSE_DIALOGS = "android.intent.action.CLOSE_SYSTEM_DIALOGS"

    @Test
    fun receiversGetTheirBroadcasts() {
        val got = mutableListOf<String>()
        val plain = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { got.add(intent.action!!) }
        }
        val listener = object : HomeKeyReceiver.OnHomeKeyListener {
            override fun onClickHomeKey() { got.add("home") }
            override fun onLongPressHomeKey() { got.add("recent") }
        }
        app.registerReceiverSafety(plain, IntentFilter("com.example.PING"))
        app.registerReceiverSafety(HomeKeyReceiver(listener))
        app.registerReceiverSafety(null)
        fun send(action: String, reason: String? = null) {
            app.sendBroadcast(Intent(action).putExtra("reason", reason))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send("com.example.PING")
        send(CLOSE_DIALOGS, "homekey")
        assertEquals(listOf("com.example.PING", "home"), got)
        app.unregisterReceiverSafety(plain)
        app.unregisterReceiverSafety(plain)
        send("com.example.PING")
        assertEquals(2, got.size)

        got.clear()
        val registered = HomeKeyReceiver.register(app, listener)
        send(CLOSE_DIALOGS, "recentapps")
        send(CLOSE_DIALOGS, "lock")
        // Both HomeKeyReceivers answer: the one given to registerReceiverSafety and the registered one.
        assertEquals(listOf("recent", "recent"), got)
        app.unregisterReceiverSafety(registered)
    }

    @Test
    fun ifEmptyGivesTheDefault() {
        assertEquals("d", null.ifEmpty("d"))
        assertEquals("d", "".ifEmpty("d"))
        assertEquals(" ", " ".ifEmpty("d"))
    }

    @Test
    fun toastsShowTextAndDuration() {
        fun assertToast(text: String, duration: Int) {
            assertEquals(text, ShadowToast.getTextOfLatestToast())
            assertEquals(duration, ShadowToast.getLatestToast().duration)
        }
        val short = Toast.LENGTH_SHORT
        val long = Toast.LENGTH_LONG
        app.showToast("a"); assertToast("a", short)
        app.showToast("b", long); assertToast("b", long)
        app.showToast(R.string.example_text); assertToast("Hello from the example", short)
        app.showLongToast("c"); assertToast("c", long)
        app.showLongToast(R.string.example_text); assertToast("Hello from the example", long)
        showToast(app, "d"); assertToast("d", short)
        showToast(app, R.string.example_text, long); assertToast("Hello from the example", long)
        showLongToast(app, "e"); assertToast("e", long)
        showLongToast(app, R.string.example_text); assertToast("Hello from the example", long)
        app.showShortToast("f"); assertToast("f", short)
        app.showLongToastOfUtil("g"); assertToast("g", long)
        assertEquals(11, ShadowToast.shownToastCount())
    }

    private val FOCUS_FLAGS = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

    @Test
    fun windowHelpersAddResizeAndMeasure() {
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE))
        val focused = View(app)
        val unfocused = View(app)
        app.addWindowView(focused, 100, 200)
        app.addWindowView(unfocused, 50, 60, android.R.style.Animation_Dialog, false)
        assertEquals(listOf(focused, unfocused), windows.views)
        (focused.layoutParams as WindowManager.LayoutParams).let {
            assertEquals(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, it.flags and FOCUS_FLAGS)
            assertEquals(200, it.height)
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, it.type)
            assertEquals(0, it.windowAnimations)
        }
        (unfocused.layoutParams as WindowManager.LayoutParams).let {
            assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, it.flags and FOCUS_FLAGS)
            assertEquals(android.R.style.Animation_Dialog, it.windowAnimations)
        }
        app.removeWindowView(focused)
        app.removeWindowView(focused)
        assertEquals(listOf(unfocused), windows.views)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = Dialog(activity)
        dialog.resetWindow(300, 400)
        dialog.window!!.attributes.let {
            assertEquals(300, it.width)
            assertEquals(400, it.height)
            assertEquals(0.65f, it.dimAmount)
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, it.type)
        }
        Dialog(app).apply { resetWindow(10, 20) }.window!!.attributes.let {
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, it.type)
        }

        assertFalse(null.isKeyBoardShowing())
        val decor = activity.window.decorView
        assertFalse(activity.window.isKeyBoardShowing())
        // A decor view three times the visible frame's height: the frame ends above two thirds.
        val frame = android.graphics.Rect().also { decor.getWindowVisibleDisplayFrame(it) }
        decor.layout(0, 0, decor.width, frame.bottom * 3)
        assertTrue(activity.window.isKeyBoardShowing())
    }
}
