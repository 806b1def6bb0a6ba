/*
 * Starts activities by package, action or explicit component, and asks the PackageManager whether
 * an intent resolves and which package handles it. Every launch method adds FLAG_ACTIVITY_NEW_TASK
 * so a non-Activity context can start them, and all but the uninstall launcher catch and print any
 * exception, so a null argument or a missing target fails silently. The query methods have no
 * catch, so a null intent throws NullPointerException to the caller.
 */
package com.fenririo.utils.intent

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

object IntentUtils {

    fun launchAPP(context: Context, packageName: String?) {
        try {
            val packageManager: PackageManager = context.applicationContext.packageManager
            // getLaunchIntentForPackage returns null when the package has no launcher entry, in
            // which case nothing starts.
            val intent: Intent? = packageManager.getLaunchIntentForPackage(packageName!!)
            if(null != intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun launchAction(context:Context, action: String?) {
        try {
            val intent = Intent(action)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun launchActionWithPkgName(context:Context, action: String?, pkgName: String?) {
        try {
            val intent = Intent(action)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Restricts resolution to pkgName; a null pkgName leaves the intent unrestricted.
            intent.setPackage(pkgName)
            context.startActivity(intent)
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun launchActionWithBundle(context: Context, action: String?, bundle: Bundle?) {
        try {
            val intent = Intent(action)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A null bundle throws here and is swallowed by the catch, so nothing starts.
            intent.putExtras(bundle!!)
            context.startActivity(intent)
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun launchActivity(context: Context, packageName: String?, activityName: String?) {
        try {
            val cn = ComponentName(packageName!!, activityName!!)
            val intent = Intent()
            intent.component = cn
            // CLEAR_TASK, which only takes effect together with NEW_TASK, finishes the activities
            // of any existing task the target would join before it starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun checkActivityIntent(context: Context, intent: Intent?): Boolean {
        val packageManager: PackageManager = context.applicationContext.packageManager
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, so this can
        // report false where getPkgNameByActivityIntent, which passes 0, still finds a package.
        val list = packageManager.queryIntentActivities(intent!!, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

    fun checkServiceIntent(context: Context, intent: Intent?): Boolean {
        val packageManager: PackageManager = context.applicationContext.packageManager
        val list = packageManager.queryIntentServices(intent!!, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

    fun checkReceiverIntent(context: Context, intent: Intent?): Boolean {
        val packageManager: PackageManager = context.applicationContext.packageManager
        // Receivers are queried with no flags, unlike the activity and service checks.
        val list = packageManager.queryBroadcastReceivers(intent!!, 0)
        return list.size > 0
    }

    fun getPkgNameByActivityIntent(context: Context, intent: Intent?): String? {
        val packageManager: PackageManager = context.applicationContext.packageManager
        val list = packageManager.queryIntentActivities(intent!!, 0)
        // Takes the first match in the order PackageManager returns; any other handlers are
        // ignored.
        return if(list.isNotEmpty()) list[0].activityInfo.packageName else null
    }

    fun getPkgNameByServiceIntent(context: Context, intent: Intent?): String? {
        val packageManager: PackageManager = context.applicationContext.packageManager
        val list = packageManager.queryIntentServices(intent!!, 0)
        return if(list.isNotEmpty()) list[0].serviceInfo.packageName else null
    }

    fun getPkgNameByReceiverIntent(context: Context, intent: Intent?): String? {
        val packageManager: PackageManager = context.applicationContext.packageManager
        val list = packageManager.queryBroadcastReceivers(intent!!, 0)
        return if(list.isNotEmpty()) list[0].activityInfo.packageName else null
    }

    // Opens the system uninstall screen for the given package.
    fun launchAppInstallActivity(context:Context, pkgname: String) {
        // Unlike the other launchers this has no try/catch, so an ActivityNotFoundException
        // reaches the caller.
        val install = Intent(
            Intent.ACTION_DELETE,
            Uri.parse("package:$pkgname")
        )
        context.startActivity(install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

}
