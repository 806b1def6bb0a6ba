/*
 * Produces blurred bitmaps, either of a single view or of the whole screen. captureView copies a
 * view's pixels, and createScreenShot grabs the display by calling SurfaceControl through
 * ReflectUtils. Both pass their result to blurBitmap, which shrinks the image to a fifth per side
 * and blurs it with RenderScript. Any failure during capture or blurring comes back as null rather
 * than as an exception.
 */
package com.fenririo.utils.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.PixelCopy
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.fenririo.utils.reflect.ReflectUtils

import java.util.concurrent.CountDownLatch
import kotlin.math.roundToInt

object UIUtils {
    /**
     * Each side is scaled by 0.2 before blurring, so a 1080x1920 source is blurred, and returned,
     * at 216x384.
     */
    private const val BITMAP_SCALE = 0.2f

    /** Receives PixelCopy's finish callbacks, off the main thread that captureView may block. */
    private val pixelCopyHandler by lazy { Handler(HandlerThread("captureView").apply { start() }.looper) }

    /**
     * @param context 上下文
     * @param view    要截图的View
     * @param window  当前界面的window
     * 给View截图
     */
    fun captureView(context: Context, view: View, window: Window): Bitmap? {
        try {
            // The bitmap takes the view's measured size; a zero width or height makes createBitmap
            // throw, which is caught below and turns into null.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // From O, pixels are copied from the window region the view covers, using window
            // coordinates. The copy finishes asynchronously, so its callback is awaited.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val locations = IntArray(2)
                view.getLocationInWindow(locations)
                val copied = CountDownLatch(1)
                PixelCopy.request(
                    window, Rect(
                        locations[0], locations[1], locations[0] + view.width,
                        locations[1] + view.height
                    ), bitmap, { copied.countDown() }, pixelCopyHandler
                )
                // Blocks with no timeout until the finish listener counts the latch down.
                copied.await()
            } else {
                val canvas = Canvas(bitmap)
                // Before O, the view draws itself into the bitmap through a Canvas instead of
                // copying window pixels.
                view.draw(canvas)
            }
            // A radius of 22 lies inside blurBitmap's 0 to 25 clamp, so it is used unchanged.
            return blurBitmap(context, bitmap, 22f)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * 截屏
     */
    fun createScreenShot(context: Context, blur: Boolean = true): Bitmap? {
        return try {
            // The WindowManager is only read for the display rotation on P and later.
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val width = context.resources.displayMetrics.widthPixels
            val height = context.resources.displayMetrics.heightPixels
            var bitmap: Bitmap? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val sourceRect = Rect(0, 0, width, height)
                val rotation = manager.defaultDisplay.rotation
                // From P, screenshot is called by name with a source rect, the size and the
                // rotation; before P it takes only the width and height.
                val surfaceControlClz = ReflectUtils.reflect("android.view.SurfaceControl")
                bitmap = surfaceControlClz.method("screenshot", sourceRect, width, height, rotation).get()
            } else {
                val surfaceControlClz = ReflectUtils.reflect("android.view.SurfaceControl")
                bitmap = surfaceControlClz.method("screenshot", width, height).get()
            }
            // If reflection returned null, the !! throws and the catch returns null; otherwise the
            // result is copied into a mutable ARGB_8888 bitmap.
            bitmap = bitmap!!.copy(Bitmap.Config.ARGB_8888, true)
            return if (blur) blurBitmap(context, bitmap, 22f) else bitmap
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * 高斯模糊
     */
    fun blurBitmap(context: Context?, bitmap: Bitmap, blurRadius: Float): Bitmap? {
        var source = bitmap
        var radius = blurRadius
        // The radius is clamped to 0..25, so 30 becomes 25 and -3 becomes 0.
        if (radius < 0) {
            radius = 0f
        }
        if (radius > 25) {
            radius = 25f
        }
        return try {
            // The pixels of a HARDWARE bitmap cannot be accessed directly, so it is first copied
            // to ARGB_8888 for the Allocation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                source.config == Bitmap.Config.HARDWARE
            ) source = source.copy(Bitmap.Config.ARGB_8888, false)
            val width = (source.width * BITMAP_SCALE).roundToInt()
            val height = (source.height * BITMAP_SCALE).roundToInt()
            // Rounding decides this limit: a source 9 pixels wide gives round(1.8) = 2 and goes
            // ahead, while 7 pixels wide gives round(1.4) = 1 and returns null.
            if (width < 2 || height < 2) return null
            val inputBitmap = Bitmap.createScaledBitmap(source, width, height, false)
            // The output copies the input's size and config; its pixels are overwritten by copyTo
            // below.
            val outputBitmap = Bitmap.createBitmap(inputBitmap)
            val rs = RenderScript.create(context)
            // U8_4 matches the four 8-bit channels of an ARGB_8888 bitmap.
            val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
            val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
            blurScript.setRadius(radius)
            blurScript.setInput(tmpIn)
            blurScript.forEach(tmpOut)
            tmpOut.copyTo(outputBitmap)
            // A failure during cleanup is only logged, so a finished blur is still returned.
            try {
                tmpIn.destroy()
                tmpOut.destroy()
                rs.destroy()
                blurScript.destroy()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            outputBitmap
        } catch (e: Exception) {
            null
        }
    }
}
