package com.garlenex.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The hold timer shown while checking out: minutes left, less the 15-minute buffer, split into
 * hours and two minute digits, from either form of the server's expiry stamp.
 */
class DateUtilTest {
    private val dateUtil = DateUtil.instance

    private fun inMinutes(minutes: Long) = System.currentTimeMillis() + minutes * 60_000 + 30_000

    @Test
    fun holdTimeKeepsABufferAndSplitsTheMinutes() {
        // 100 minutes left, 85 once the buffer is taken off
        assertEquals(DateUtil.HoldTime(0, 1, 2, 5), dateUtil.toHoldTime(inMinutes(100), true))
        assertEquals(DateUtil.HoldTime(0, 1, 4, 0), dateUtil.toHoldTime(inMinutes(100), false))
        // within the buffer, or already past, the timer shows zero
        assertEquals(DateUtil.HoldTime(0, 0, 0, 0), dateUtil.toHoldTime(inMinutes(10), true))
        assertEquals(DateUtil.HoldTime(0, 0, 0, 0), dateUtil.toHoldTime(System.currentTimeMillis() - 60_000, false))
    }

    @Test
    fun holdExpiryIsReadWithOrWithoutMillis() {
        val expiry = Date(inMinutes(100))
        val withMillis = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(expiry)
        val withoutMillis = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(expiry)

        assertEquals(DateUtil.HoldTime(0, 1, 2, 5), dateUtil.parseHoldTime(withMillis))
        assertEquals(DateUtil.HoldTime(0, 1, 2, 5), dateUtil.parseHoldTime(withoutMillis))
        assertEquals(DateUtil.HoldTime(0, 0, 0, 0), dateUtil.parseHoldTime(null))
    }
}
