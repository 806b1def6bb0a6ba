/*
 * Converts between epoch milliseconds, Date objects and text. It uses either a SimpleDateFormat
 * pattern, such as the constants below, or Android's locale-aware formatting bound to the
 * application context from AppUtils. Failures are printed rather than thrown and come back as null
 * or -1, so callers must check for those values.
 */
package com.fenririo.utils.common

import com.fenririo.utils.util.AppUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import android.text.format.DateUtils as AndroidDateUtils

object DateUtils {

    const val dateFormatChineseYMDHM = "yyyy年MM月dd日 HH:mm"
    const val dateFormatChineseYMD = "yyyy年MM月dd日"

    const val dateFormatLogYMDHMS = "yyyyMMddHHmmss"
    const val dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss"
    const val dateFormatYMD = "yyyy-MM-dd"
    const val dateFormatYM = "yyyy-MM"
    const val dateFormatYMDHM = "yyyy-MM-dd HH:mm"
    const val dateFormatMD = "MM/dd"
    const val dateFormatHMS = "HH:mm:ss"
    const val dateFormatHM = "HH:mm"
    const val AM = "AM"
    const val PM = "PM"

    /**
     * A null or invalid pattern makes the SimpleDateFormat constructor throw, and the catch then
     * leaves the result null. Formatting uses the default locale and time zone.
     */
    fun getStringByFormat(milliseconds: Long, format: String?): String? {
        var thisDateTime: String? = null
        try {
            val mSimpleDateFormat: SimpleDateFormat = SimpleDateFormat(format)
            thisDateTime = mSimpleDateFormat.format(milliseconds)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return thisDateTime
    }

    /**
     * Shows the year and date but no time, in a layout chosen by the device locale.
     */
    fun getStringByFormat(milliseconds: Long): String? {
        return AndroidDateUtils.formatDateTime(
            AppUtils.getApp(), milliseconds,
            AndroidDateUtils.FORMAT_SHOW_YEAR or AndroidDateUtils.FORMAT_SHOW_DATE
        );
    }

    /**
     * Only ParseException is caught here, so an invalid pattern still throws to the caller.
     */
    fun getDateByFormat(strDate: String?, format: String?): Date? {
        val mSimpleDateFormat = SimpleDateFormat(format)
        try {
            return mSimpleDateFormat.parse(strDate)
        } catch (e: ParseException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns -1 for any failure, including a null Date reaching the !!. Otherwise the result is
     * epoch milliseconds in the default time zone, e.g. text in dateFormatYMD gives midnight of
     * that day.
     */
    fun formatTime(time: String?, format: String?): Long {
        try {
            return getDateByFormat(time, format)!!.time;
        } catch (throwable: Throwable) {
            throwable.printStackTrace();
        }
        return -1;
    }

    fun getCurrentDateString(): String? {
        return getStringByFormat(System.currentTimeMillis())
    }

    /**
     * Shows the time plus the year, laid out by the device locale.
     */
    fun getCurrentTimeString(): String? {
        return AndroidDateUtils.formatDateTime(
            AppUtils.getApp(),
            System.currentTimeMillis(),
            AndroidDateUtils.FORMAT_SHOW_TIME or AndroidDateUtils.FORMAT_SHOW_YEAR
        );
    }



}
