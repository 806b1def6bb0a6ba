package com.fenririo.utils

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.NinePatchDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import com.fenririo.utils.ext.launchIO
import com.fenririo.utils.ext.launchMain
import com.fenririo.utils.image.ImageUtils
import com.fenririo.utils.mvvm.BaseActivity
import com.fenririo.utils.mvvm.BaseFragment
import com.fenririo.utils.mvvm.BaseViewModel
import com.fenririo.utils.net.NetWorkUtils
import com.fenririo.utils.pkg.ProcessUtils
import com.fenririo.utils.pkg.VersionUtils
import com.fenririo.utils.ui.UIUtils
import com.fenririo.utils.util.dip
import com.fenririo.utils.util.dp
import com.fenririo.utils.util.getDensityHeight
import com.fenririo.utils.util.getDensityWidth
import com.fenririo.utils.util.getVersionCode
import com.fenririo.utils.util.getVersionName
import com.fenririo.utils.util.sp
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.net.NetworkInterface
import kotlin.math.roundToInt

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UiTest {
    private val app = RuntimeEnvironment.getApplication()
    private val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    private fun square(size: Int, color: Int) = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun imageUtilsMakesBitmapsWithRoundCorners() {
        val red = square(40, Color.RED)
        assertSame(red, ImageUtils.drawableToBitmap(BitmapDrawable(app.resources, red), true))
        val patch = app.getDrawable(R.drawable.patch) as NinePatchDrawable
        ImageUtils.drawableToBitmap(patch, true)!!.let {
            assertEquals(patch.intrinsicWidth, it.width)
            assertEquals(Bitmap.Config.ARGB_8888, it.config)
        }
        assertEquals(Bitmap.Config.RGB_565, ImageUtils.drawableToBitmap(patch, false)!!.config)
        assertNull(ImageUtils.drawableToBitmap(ColorDrawable(Color.RED), true))
        assertNull(ImageUtils.drawableToBitmap(null, true))

        val rounded = ImageUtils.getRoundedCornerBitmap(red, 12f)!!
        val corner = ImageUtils.getCornerBitmap(square(20, Color.BLUE), 12f, 40, 40)!!
        val canvasBitmap = square(40, Color.TRANSPARENT)
        ImageUtils.drawCornerBitmap(Canvas(canvasBitmap), RectF(0f, 0f, 40f, 40f), square(10, Color.GREEN), 12f, 40, 40)
        for ((bitmap, color) in listOf(rounded to Color.RED, corner to Color.BLUE, canvasBitmap to Color.GREEN)) {
            assertEquals(40, bitmap.width)
            assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
            assertEquals(0, Color.alpha(bitmap.getPixel(39, 39)))
            assertEquals(color, bitmap.getPixel(20, 20))
        }
    }

    class Model : BaseViewModel()

    class Screen : BaseFragment() {
        val calls = mutableListOf<String>()
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = View(inflater.context)
        override fun initView(savedInstanceState: Bundle?) { calls.add("initView:${view != null}") }
        override fun registerListener() { calls.add("registerListener") }
        override fun unRegisterListener() { calls.add("unRegisterListener") }
    }

    class Host : BaseActivity() {
        val calls = mutableListOf<String>()
        lateinit var binding: ViewDataBinding
        val model get() = getViewModel(Model::class.java)
        override fun onCreateView() { binding = setViewBinding(R.layout.example); calls.add("onCreateView") }
        override fun initView(savedInstanceState: Bundle?) { calls.add("initView:${findViewById<View>(R.id.example_text) != null}") }
        override fun registerListener() { calls.add("registerListener") }
        override fun unRegisterListener() { calls.add("unRegisterListener") }
    }

    @Test
    fun mvvmBasesRunTheirHooksInOrder() {
        val controller = Robolectric.buildActivity(Host::class.java).setup()
        val host = controller.get()
        assertEquals(listOf("onCreateView", "initView:true", "registerListener"), host.calls)
        assertEquals(R.id.example_root, host.binding.root.id)
        assertSame(host.model, host.model)
        val main = host.model.launchMain(60_000) { }
        val io = host.model.launchIO(60_000) { }

        val screen = Screen()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        // Detaching destroys the view and attaching makes a new one: listeners follow the view.
        host.supportFragmentManager.beginTransaction().detach(screen).commitNow()
        host.supportFragmentManager.beginTransaction().attach(screen).commitNow()
        assertEquals(listOf("initView:true", "registerListener", "unRegisterListener", "initView:true", "registerListener"), screen.calls)
        controller.destroy()
        assertEquals("unRegisterListener", host.calls.last())
        assertEquals("unRegisterListener", screen.calls.last())
        assertTrue(main.isCancelled && io.isCancelled)
    }

    @Test
    fun netWorkUtilsReadsConnectivity() {
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        fun info(type: Int, subtype: Int, available: Boolean) =
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, available, NetworkInfo.State.CONNECTED)
        cm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true))
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, 0, true))
        assertTrue(NetWorkUtils.isNetworkAvailable(app))
        assertTrue(NetWorkUtils.isWifiConnected(app))
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, NetWorkUtils.getNetworkTypeConnected(app))
        cm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, 0, false))
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        assertFalse(NetWorkUtils.isNetworkAvailable(app))
        assertFalse(NetWorkUtils.isWifiConnected(app))
        // Wi-Fi switched on but not associated: available, yet not connected.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        assertFalse(NetWorkUtils.isWifiConnected(app))
        cm.setActiveNetworkInfo(null)
        assertEquals(0, NetWorkUtils.getNetworkTypeConnected(app))
        assertFalse(NetWorkUtils.isNetworkAvailable(null))
        assertFalse(NetWorkUtils.isWifiApEnabled(app))
        assertFalse(NetWorkUtils.isWifi6(app))
        val wifi = shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setBSSID("02:11:22:33:44:55") })
        wifi.setScanResults(listOf(ScanResult().apply { BSSID = "02:11:22:33:44:55"; wifiStandard = ScanResult.WIFI_STANDARD_11AX }))
        assertTrue(NetWorkUtils.isWifi6(app))

        val ip = NetWorkUtils.getLocalIp()
        val own = NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }.map { it.hostAddress }
        if (ip != null) {
            assertTrue(ip in own && !ip.startsWith("127.") && ip.matches(Regex("\\d+\\.\\d+\\.\\d+\\.\\d+")))
        } else {
            assertTrue(own.none { it.matches(Regex("[1-9]\\d*\\.\\d+\\.\\d+\\.\\d+")) && !it.startsWith("127.") })
        }
    }

    @Test
    fun processUtilsFindsAndStopsProcesses() {
        val shadow = shadowOf(am)
        shadow.setProcesses(listOf(
            RunningAppProcessInfo(app.packageName, Process.myPid(), null),
            RunningAppProcessInfo("com.example:remote", 4242, null)))
        assertTrue(ProcessUtils.isMainProcess(app))
        assertEquals(app.packageName, ProcessUtils.getCurrentProcessName(app))
        assertTrue(ProcessUtils.checkProcess(app, "com.example:remote"))
        assertFalse(ProcessUtils.checkProcess(app, "com.example"))
        assertEquals("com.example:remote", ProcessUtils.getAppPkg(app, 4242))
        assertEquals("", ProcessUtils.getAppPkg(app, 1))
        shadow.setProcesses(listOf(RunningAppProcessInfo("${app.packageName}:remote", Process.myPid(), null)))
        assertFalse(ProcessUtils.isMainProcess(app))

        assertEquals("", ProcessUtils.getTopProcessPkgName(app))
        assertNull(ProcessUtils.getTopActivityName(app))
        shadow.setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = ComponentName("com.example.top", "com.example.top.Main")
        }))
        assertEquals("com.example.top", ProcessUtils.getTopProcessPkgName(app))
        assertEquals("com.example.top.Main", ProcessUtils.getTopActivityName(app))

        ProcessUtils.stopRunningApp(app, "com.example.a")
        ProcessUtils.stopPkgNameWithoutTopProcess(app, "com.example.top")
        ProcessUtils.stopPkgNameWithoutTopProcess(app, "com.example.b")
        ProcessUtils.forceStopPkg(app, "com.example.c")
        val end = System.currentTimeMillis() + 5000
        while (!shadow.isPackageForceStopped("com.example.c") && System.currentTimeMillis() < end) Thread.sleep(5)
        assertEquals(listOf(true, false, true, true),
            listOf("com.example.a", "com.example.top", "com.example.b", "com.example.c").map { shadow.isPackageForceStopped(it) })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun versionsAndDimensionsOfTheApp() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            versionName = "2.5"
            @Suppress("DEPRECATION")
            versionCode = 25
        }
        assertEquals("2.5", VersionUtils.getVersionName(app))
        assertEquals(25, VersionUtils.getVersionCode(app))
        assertEquals("2.5", app.getVersionName())
        assertEquals(25L, app.getVersionCode())

        assertEquals(3f, app.dip())
        assertEquals(30, 10.dp(app))
        assertEquals(30f, 10f.sp(app))
        assertEquals(1080, app.getDensityWidth())
        assertEquals(1920, app.getDensityHeight())
    }

    @Test
    fun uiUtilsCapturesAndBlurs() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val view = activity.binding.root
        // PixelCopy copies the view's area of the window and the blur shrinks it to a fifth;
        // Robolectric's RenderScript runs no kernels, so the shrunk copy comes back as it is.
        UIUtils.captureView(activity, view, activity.window)!!.let {
            assertEquals((view.width * 0.2f).roundToInt(), it.width)
            assertEquals((view.height * 0.2f).roundToInt(), it.height)
        }
        // SDK 35's SurfaceControl has no screenshot method: ReflectUtils throws and null comes back.
        assertNull(UIUtils.createScreenShot(app))
        assertNull(UIUtils.createScreenShot(app, false))
        assertEquals(20, UIUtils.blurBitmap(app, square(100, Color.RED), 40f)!!.width)
        // Below 0 the radius becomes 0, which ScriptIntrinsicBlur refuses (0 < r <= 25): null.
        assertNull(UIUtils.blurBitmap(app, square(100, Color.RED), -3f))
        assertNull(UIUtils.blurBitmap(app, square(7, Color.RED), 5f))
    }
}
