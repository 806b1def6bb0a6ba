/*
 * Reports the total and used size of the filesystem that holds a given path, as gigabyte text with
 * two decimals. Both methods read block counts from StatFs. They return an empty string for a null
 * or empty path and "error" when StatFs throws.
 */
package com.fenririo.utils.device

import android.os.StatFs

import java.text.DecimalFormat

object UsbUtils {
    /**
     * 基于目录路径获取设备实际总容量
     *
     * @param path
     */
    fun getUsbTotalCapacity(path: String?): String {
        return try {
            if (path.isNullOrEmpty()) {
                return ""
            }
            val sf = StatFs(path)
            val blockSize = sf.blockSizeLong //文件系统中每个逻辑块的字节大小
            val blockCount = sf.blockCountLong //总逻辑块
            // Bytes are divided by 1024 three times, so 4,000,000 blocks of 4096 bytes give
            // 16,384,000,000 / 1,073,741,824 ≈ 15.26GB.
            val size =
                (blockCount * blockSize / 1024.0 / 1024.0 / 1024.0).toFloat() //单位GB
            val format = DecimalFormat("0.00") //格式化小数
            format.format(size) + "GB"
        } catch (e: Exception) {
            e.printStackTrace()
            "error"
        }
    }

    /**
     * 基于目录路径获取已使用容量
     *
     * @param path
     */
    fun getUsbUsedCapacity(path: String?): String {
        return try {
            if (path.isNullOrEmpty()) {
                return ""
            }
            val sf = StatFs(path)
            val blockSize = sf.blockSizeLong //文件系统中每个逻辑块的字节大小
            val blockCount = sf.blockCountLong //总逻辑块
            val availCount = sf.availableBlocksLong //剩余逻辑块
            val size = (blockCount * blockSize / 1024.0 / 1024.0 / 1024.0).toFloat()
            val unsize =
                (availCount * blockSize / 1024.0 / 1024.0 / 1024.0).toFloat()
            val format = DecimalFormat("0.00") //格式化小数
            // Used space is total minus available blocks, so blocks reserved for root count as
            // used.
            format.format(size - unsize) + "GB"
        } catch (e: Exception) {
            e.printStackTrace()
            "error"
        }
    }
}
