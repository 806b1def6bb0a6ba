/*
 * Stateless helpers that look up facts about installed apps and running processes through
 * PackageManager, ActivityManager and the /proc file system. Each method catches its own failures,
 * prints the stack trace and returns a fallback (an empty list, false, null or 0), so callers
 * cannot tell "not found" apart from "lookup failed". getSystemApps is built on
 * getInstalledLauncherApps and isSystemApp, so it only ever sees packages that have a launcher
 * activity. Most lookups go through applicationContext, so any Context may be passed in.
 */
package com.fenririo.utils.appinfo

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.TextUtils

import java.io.BufferedReader
import java.io.FileReader

object AppInfoUtils {
    /**
     * 获取 launcher 的列表
     */
    fun getInstalledLauncherApps(context: Context): List<String> {
        // One entry is added per matching activity, so a package with two launcher activities
        // appears twice; a failed query returns whatever was collected so far.
        val apps: MutableList<String> =
            ArrayList()
        try {
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            val resolveApps = context.applicationContext.packageManager.queryIntentActivities(
                mainIntent,
                0
            )
            for (resolveApp in resolveApps) {
                val packageName = resolveApp.activityInfo.packageName
                apps.add(packageName)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return apps
    }

    fun isSystemApp(context: Context, pkgName: String?): Boolean {
        try {
            val packageManager = context.applicationContext.packageManager
            val pInfo = packageManager.getPackageInfo(pkgName!!, 0)
            // Counts both preinstalled apps and preinstalled apps that were later updated; a null
            // pkgName makes the !! throw, which is caught and yields false.
            return pInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 ||
                    pInfo.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 获取系统应用列表
     */
    fun getSystemApps(context: Context): List<String> {
        val apps = getInstalledLauncherApps(context)
        val sysApps: MutableList<String> =
            ArrayList()
        // Duplicates from the launcher list carry over, and system packages without a launcher
        // activity are never included.
        for (app in apps) {
            if (isSystemApp(context, app)) {
                sysApps.add(app)
            }
        }
        return sysApps
    }

    fun isUpdatedSysApp(mContext: Context, pkgName: String?): Boolean {
        if (pkgName == null) {
            return false
        }
        try {
            val info = mContext.applicationContext.packageManager
                .getApplicationInfo(pkgName, PackageManager.GET_META_DATA)

            // Unlike isSystemApp, this is true only for system apps that have been updated, not
            // for untouched preinstalled ones.
            return info.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return false
    }

    fun getAppIconByPkgName(context: Context, pkgName: String?): Drawable? {
        if (pkgName == null) {
            return null
        }

        try {
            val packageManager = context.applicationContext.packageManager
            val info = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
            packageManager.getApplicationIcon(info)
            // An unknown package throws NameNotFoundException, which is caught and turns into a
            // null result.
            return info.loadIcon(packageManager)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return null
    }

    fun getAppNameByPkgName(context: Context, packageName: String?): String? {
        try {
            val packageManager = context.applicationContext.packageManager
            // A null packageName makes the !! throw; it is caught and the method returns null.
            val info = packageManager.getApplicationInfo(packageName!!, PackageManager.GET_META_DATA)
            return info.loadLabel(packageManager).toString()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return null
    }

    fun isInstalled(context: Context?, pkgName: String?): Boolean {
        if (context == null) {
            return false
        }
        if (pkgName.isNullOrEmpty()) {
            return false
        }
        try {
            // Unlike the other lookups, this one uses context.packageManager directly and catches
            // only Exception, so a missing package maps to false.
            return context.packageManager.getPackageInfo(pkgName, 0) != null
        } catch (e: Exception) {
            return false
        }

    }

    fun getAppVersion(context: Context, pkgName: String): String? {
        var name: String? = null
        try {
            val pm =
                context.applicationContext.packageManager
            val packInfo = pm.getPackageInfo(pkgName, 0)
            // versionName can itself be null, so null is returned both for a missing package and
            // for a package without a version name.
            name = packInfo.versionName
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return name
    }

    fun getAppVersionCode(context: Context, pkgName: String?): Int {
        var versionCode = 0
        if (pkgName == null) {
            return versionCode
        }
        try {
            val pm =
                context.applicationContext.packageManager
            val packInfo = pm.getPackageInfo(pkgName, 0)
            // 0 is also the result for a null name or a failed lookup, so it cannot be told apart
            // from a real version code of 0.
            versionCode = packInfo.versionCode
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return versionCode
    }

    fun getRunningActivityName(mContext: Context): String? {
        try {
            val activityManager =
                mContext.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return activityManager.getRunningTasks(1)[0].topActivity!!.className
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return null
    }

    // 通过进程 PID 获取进程名称
    fun getProcessName(pid: Int): String? {
        try {
            // A pid with no /proc entry makes FileReader throw, giving null. An empty file makes
            // readLine return null, which is returned as is.
            BufferedReader(FileReader("/proc/$pid/cmdline")).use { reader ->
                var processName = reader.readLine()

                if (!TextUtils.isEmpty(processName)) {
                    // Every char up to and including space counts as blank, so trailing NUL
                    // padding is stripped: "com.app:remote\0\0" becomes "com.app:remote".
                    processName = processName!!.trim { it <= ' ' }
                }
                return processName
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return null
    }


    /**
     * 获取 AndroidManifest 中的 meta-data
     *
     * @param context 上下文
     * @param key     定义的 key
     */
    fun getAppMetaData(context: Context, key: String?): String? {
        if (key.isNullOrEmpty()) {
            return null
        }
        try {
            val packageManager = context.applicationContext.packageManager
            if (packageManager != null) {
                val applicationInfo =
                    packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    // Bundle.getString returns null when the value is not a String, for example
                    // meta-data declared as an integer.
                    return applicationInfo.metaData.getString(key)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 获取指定 package 下的包信息
     */
    @JvmStatic fun getPackageInfo(context: Context, pkgName: String?): PackageInfo? {
        if (pkgName.isNullOrEmpty()) {
            return null
        }
        return try {
            // An unknown package throws NameNotFoundException, which is mapped to null without
            // printing a stack trace.
            context.packageManager
                .getPackageInfo(pkgName, 0)
        } catch (e: Exception) {
            return null
        }

    }
}
