/*
 * Turns drawables into bitmaps and makes rounded-corner images, either by masking a fresh copy
 * with a rounded rectangle or by painting a scaled bitmap shader into one. The methods share no
 * state; the two returning methods fall back to the unchanged input bitmap on any exception, and
 * drawCornerBitmap only prints it.
 */
package com.fenririo.utils.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.os.Build

object ImageUtils {

    /**
     * Returns null for a null drawable, for any type other than BitmapDrawable, NinePatchDrawable
     * or AdaptiveIconDrawable, and for adaptive icons below API 26. config true picks ARGB_8888,
     * false picks RGB_565, which has no alpha.
     */
    fun drawableToBitmap(drawable: Drawable?, config: Boolean): Bitmap? {
        if (null == drawable) return null
        // A BitmapDrawable yields its own bitmap, so config has no effect on it.
        if (drawable is BitmapDrawable) return drawable.bitmap else if (drawable is NinePatchDrawable) {
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, if (config) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable.draw(canvas)
            return bitmap
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (drawable is AdaptiveIconDrawable) {
                val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, if (drawable.opacity != PixelFormat.OPAQUE && config) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable.draw(canvas)
                return bitmap
            }
        }
        return null
    }

    fun getRoundedCornerBitmap(bitmap: Bitmap, roundPx: Float): Bitmap? {
        return try {
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(Rect(0, 0, bitmap.width, bitmap.height))
            paint.isAntiAlias = true
            // Clears the canvas to transparent so everything outside the rounded rectangle stays
            // see-through.
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = Color.BLACK
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
            // SRC_IN keeps bitmap pixels only where the black mask has alpha; with a 100x100
            // bitmap and roundPx 10, the pixels outside the radius-10 corner arcs end up
            // transparent.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            val src = Rect(0, 0, bitmap.width, bitmap.height)
            canvas.drawBitmap(bitmap, src, rect, paint)
            output
        } catch (e: Exception) {
            bitmap
        }
    }

    /**
     * The output is baseWidth by baseHeight whatever the input size; the shader is scaled so the
     * whole bitmap fills it.
     */
    fun getCornerBitmap(bitmap: Bitmap, roundPx: Float, baseWidth: Int, baseHeight: Int): Bitmap? {
        return try {
            val output = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            val rectF = RectF(Rect(0, 0, baseWidth, baseHeight))
            paint.isAntiAlias = true
            val scale = Matrix()
            // For a 200x100 bitmap and a 100x100 base, the scale is 0.5 by 1.0.
            scale.setScale(baseWidth.toFloat() / bitmap.width.toFloat(), baseHeight.toFloat() / bitmap.height.toFloat())
            paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            paint.shader.setLocalMatrix(scale)
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
            output
        } catch (e: Exception) {
            e.printStackTrace()
            bitmap
        }
    }

    fun drawCornerBitmap(canvas: Canvas, locationRectF: RectF, bitmap: Bitmap, roundPx: Float, baseWidth: Int, baseHeight: Int) {
        try {
            val paint = Paint()
            paint.isAntiAlias = true
            val scale = Matrix()
            scale.setScale(baseWidth.toFloat() / bitmap.width.toFloat(), baseHeight.toFloat() / bitmap.height.toFloat())
            // The matrix has no translation, so the scaled image tiles from the canvas origin, and
            // locationRectF shows whatever part of that REPEAT tiling lies under it rather than an
            // image anchored at its corner.
            paint.shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            paint.shader.setLocalMatrix(scale)
            canvas.drawRoundRect(locationRectF, roundPx, roundPx, paint)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
