package com.fenririo.utils

import com.fenririo.utils.common.DateUtils
import com.fenririo.utils.reflect.ReflectException
import com.fenririo.utils.reflect.ReflectUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SetupTest {
    @Test
    fun initUtilsHandsTheAppToTheHelpers() {
        Utils.initUtils(RuntimeEnvironment.getApplication())
        // DateUtils formats by the device's style through the Application that AppUtils holds.
        assertTrue(DateUtils.getStringByFormat(1_700_000_000_000L)!!.contains("2023"))
    }

    @Test
    fun reflectUtilsCallsStaticMethodsAndThrowsForMissingOnes() {
        assertEquals(7, ReflectUtils.reflect("java.lang.Math").method("max", 3, 7).get<Int>())
        assertEquals("x", ReflectUtils.reflect("java.lang.String").method("valueOf", 'x').get<String>())
        assertThrows(ReflectException::class.java) {
            ReflectUtils.reflect("java.lang.Math").method("max", "3", 7)
        }
        assertThrows(ReflectException::class.java) { ReflectUtils.reflect("no.such.Clazz") }
    }
}
