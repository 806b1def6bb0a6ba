/*
 * Process helpers built on ActivityManager: some look up the current or a given pid in
 * runningAppProcesses, others read the top task, and stopping a package goes through a reflective
 * forceStopPackage call. stopPkgNameWithoutTopProcess and forceStopPkg both end in stopRunningApp.
 * Failures are mostly caught, printed and turned into an empty string, null or a skipped action.
 */
package com.fenririo.utils.pkg

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.fenririo.utils.ext.launchGlobalIO
import com.fenririo.utils.log.Logger

object ProcessUtils {
    private const val TAG = "ProcessUtils"
    fun isMainProcess(app: Application): Boolean {
        //获取app的进程id
        val pid = android.os.Process.myPid()
        val processes =
            (app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        
        // Only the entry with this process's pid matters; it is the main process when its name
        // equals the package name, so a secondary process such as com.example.app:remote gives
        // false.
        for (process in processes) {
            if (process.pid == pid) {
                val currentProcessName = process.processName
                val packageName = app.packageName
                Logger.d(TAG, "onCreate:packageName = $packageName , currentProcessName = $currentProcessName" )
                if (currentProcessName == packageName) {
                    return true//当前进程名与包名一致，则认为是主进程
                }
            }
        }
        return false
    }
    
    fun getCurrentProcessName(app: Application): String {
        //获取app的进程id
        val pid = android.os.Process.myPid()
        val processes =
            (app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        
        for (process in processes) {
            // Returns the first name found for this pid, or an empty string when no entry matches.
            if (process.pid == pid && process.processName != null) {
                return process.processName
            }
        }
        return ""
    }
    
    fun stopRunningApp(context: Context, pkgName: String?) {
        try {
            // forceStopPackage is looked up by reflection and invoked on the ActivityManager
            // service; any failure, such as a missing method or a refused call, is printed and
            // swallowed.
            val forceStopPackageMethod = ActivityManager::class.java.getMethod(
                "forceStopPackage",
                String::class.java
            )
            forceStopPackageMethod.invoke(
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager, pkgName
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
    
    fun stopPkgNameWithoutTopProcess(context: Context, pkgName: String?) {
        try {
            Logger.d(TAG, "stopPkgNameWithoutTopProcess: $pkgName")
            // Skips the stop only when the package owns the top task; an empty name from a failed
            // top lookup differs from any non-empty package name, so the stop goes ahead.
            if (getTopProcessPkgName(context) != pkgName) {
                Logger.d(TAG, "stopPkgNameWithoutTopProcess kill: $pkgName")
                stopRunningApp(context, pkgName)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
    
    /**
     * 获取最顶端进程的包名
     */
    fun getTopProcessPkgName(context: Context): String {
        // Reads only the first running task; an empty task list throws on index 0, which is caught
        // and returns an empty string, as does a null topActivity.
        return try {
            (context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .getRunningTasks(1)[0]
                .topActivity?.packageName ?: ""
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            ""
        }
    }
    
    /**
     * 获取最顶端Activity的类名
     */
    fun getTopActivityName(context: Context): String? {
        return try {
            (context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .getRunningTasks(1)[0]
                .topActivity?.className
        } catch (throwable: Throwable) {
            // Unlike getTopProcessPkgName, failures give null here and are not printed.
            null
        }
    }
    
    fun checkProcess(context:Context, pkgName: String): Boolean {
        Logger.d(TAG, "checkProcess: $pkgName,needCheckProcess:")
        val aliveList =
            (context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .runningAppProcesses
        // Matches whole process names only, so a process named pkgName plus a colon suffix does
        // not count as alive.
        return aliveList.any { pkgName == it.processName }.also {
            Logger.d(
                TAG,
                "checkProcess: $pkgName,alive：$it"
            )
        }
    }
    
    /**
     * kill package in child thread
     */
    fun forceStopPkg(context: Context, pkgName: String?) {
        launchGlobalIO {
            // Failures inside the launched block are already caught and printed by stopRunningApp.
            stopRunningApp(context, pkgName)
        }
    }
    
    /**
     * 根据pid获取包名
     * @param pid
     */
    fun getAppPkg(context: Context, pid: Int): String? {
        // Stays empty when no process has this pid or the lookup throws; the value is the process
        // name, which equals the package name only for a process named after it.
        var processName  = ""
        try {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val list = activityManager.runningAppProcesses
            for (info in list) {
                if (info.pid == pid) {
                    // 根据进程的信息获取当前进程的名字
                    processName =  info.processName
                    break
                }
            }
        } catch (throwable: Throwable) {
            return processName
        }
        // 返回手机当前运行的进程名字
        return processName
    }
}
