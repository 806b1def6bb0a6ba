/*
 * Reads this app's own version name and code from PackageManager, returning an empty string or 0
 * when the lookup throws.
 */
package com.fenririo.utils.pkg

import android.content.Context

object VersionUtils {
    /**
     * 版本名 versionName
     */
    fun getVersionName(context: Context): String {
        val pm = context.packageManager
        try {
            // Flag 0 asks for the basic PackageInfo only, which already carries the version
            // fields.
            val packInfo = pm.getPackageInfo(context.packageName, 0)
            return packInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
    
    /**
     * 版本号 versionCode
     */
    fun getVersionCode(context: Context): Int {
        val pm = context.packageManager
        
        try {
            val packInfo = pm.getPackageInfo(context.packageName, 0)
            return packInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
    }
}
