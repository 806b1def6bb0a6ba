/*
 * Stateless Android network queries: connectivity checks read ConnectivityManager, the hotspot and
 * Wi-Fi 6 checks reach WifiManager and ScanResult by reflection, and the local IP is picked from
 * the device's network interfaces. Every check turns a missing service, null info or thrown error
 * into false, 0 or null instead of propagating it, so callers cannot tell a failure from a
 * negative answer.
 */
package com.fenririo.utils.net

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import java.net.NetworkInterface
import java.net.SocketException
import java.util.regex.Pattern

object NetWorkUtils {
    
    /**
     * Value compared with what ScanResult.getWifiStandard returns for the connected access point.
     */
    private const val WIFI_STANDARD_11AX = 6
    
    /**
     * 判断感觉当前是否有网络
     *
     * @param context
     * @return 有网络返回true 否则返回false
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // Safe cast, so a missing or unexpected service yields false rather than a crash.
        val conManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return conManager?.activeNetworkInfo?.isAvailable ?: false
    }
    
    /**
     * 通过反射，判断当前设备的热点是否已打开
     *
     * @param context 上下文
     * @return 是否已开启热点
     */
    fun isWifiApEnabled(context: Context): Boolean {
        return try {
            context.applicationContext
                ?.getSystemService(Context.WIFI_SERVICE)
                ?.let { it as? WifiManager }
                ?.let { manager ->
                    manager.javaClass
                        .getMethod("isWifiApEnabled")
                        ?.let { method ->
                            method.isAccessible = true
                            // The hidden method's result is kept only if it is a Boolean; anything
                            // else, a missing method or a thrown error ends as false.
                            method.invoke(manager)
                        }
                        ?.let { it as? Boolean }
                        ?: false
                }
                ?: false
            
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            false
        }
    }
    
    /**
     * 通过反射读取当前连接热点的Wi-Fi标准，判断是否为Wi-Fi 6
     */
    @SuppressLint("MissingPermission")
    fun isWifi6(context: Context): Boolean {
        return try {
            context.applicationContext
                ?.getSystemService(Context.WIFI_SERVICE)
                ?.let { it as? WifiManager }
                ?.let { manager ->
                    val wifiInfo = manager.connectionInfo ?: return@let false
                    val scanResult = manager.scanResults
                        ?.find { it.BSSID == wifiInfo.bssid }
                    val method = scanResult?.javaClass
                        ?.getMethod("getWifiStandard")
                        ?: return@let false
                    method.isAccessible = true
                    (method.invoke(scanResult) as? Int)
                        ?.let { wifiStandard ->
                            method.isAccessible = false
                            // True only when the reported standard equals WIFI_STANDARD_11AX; a
                            // non-Int result gives false.
                            WIFI_STANDARD_11AX == wifiStandard
                        }
                        ?: false
                }
                ?: false
            
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            false
        }
    }
    
    /**
     * WIFI是否已连接
     */
    fun isWifiConnected(context: Context): Boolean {
        // True when the Wi-Fi NetworkInfo reports connected; a null service or null Wi-Fi info
        // gives false.
        return try {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
                ?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                ?.isConnected ?: false
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            false
        }
    }
    
    /**
     * 获取当前网络的子类型
     *
     * @return 没有网络时返回0
     */
    fun getNetworkTypeConnected(context: Context): Int {
        // Returns the active network's subtype, so 0 covers both no active network and any thrown
        // error.
        return try {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
                ?.activeNetworkInfo
                ?.subtype ?: 0
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            0
        }
    }
    
    /**
     * 获取内网ip
     */
    fun getLocalIp(): String? {
        // Collects every non-loopback address of every interface, IPv4 and IPv6 alike, then
        // returns the first one that matchIP accepts; a SocketException keeps whatever was
        // gathered before it.
        val ipList = mutableListOf<String?>()
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        ipList.add(inetAddress.hostAddress)
                    }
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }
        if (ipList.size > 0) {
            for (ip in ipList) {
                if (matchIP(ip!!)) {
                    return ip
                }
            }
        }
        return null
    }
    
    /**
     * 匹配IP
     */
    private fun matchIP(ip: String): Boolean {
        val match =
            "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"
        val pattern = Pattern.compile(match)
        val matcher = pattern.matcher(ip)
        return matcher.matches()
    }
}
