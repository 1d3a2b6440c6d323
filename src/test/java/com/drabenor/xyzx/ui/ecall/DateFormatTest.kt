package com.drabenor.xyzx.ui.ecall

import com.drabenor.xyzx.ui.ecall.extension.dateFormat
import com.drabenor.xyzx.ui.ecall.extension.dayOfWeekToChinese
import com.drabenor.xyzx.ui.ecall.extension.replaceT
import com.drabenor.xyzx.ui.ecall.extension.takeLocalDate
import com.drabenor.xyzx.ui.ecall.extension.takeLocalDate2
import com.drabenor.xyzx.ui.ecall.extension.takeLocalDateTime2
import com.drabenor.xyzx.ui.ecall.extension.takeLocalTime2
import com.drabenor.xyzx.ui.ecall.extension.timeFormat
import com.drabenor.xyzx.ui.ecall.extension.withoutSecond
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.threeten.bp.LocalDate

/** The texts the e-call screens make of the server's times. */
class DateFormatTest {
    private val tripStart = "2019-05-05T09:05:42.000Z"

    @Test
    fun rescueAndTripTimes() {
        // rescue rows: disposed_at without the T
        assertEquals("2019-05-05 09:05:42", tripStart.takeLocalDateTime2().toString().replaceT())
        // trip detail title: date and start time
        assertEquals("2019/05/05 09:05", "${tripStart.dateFormat()} ${tripStart.timeFormat()}")
        // trip history row: weekday, day and time span
        assertEquals("周日", tripStart.takeLocalDate2()?.dayOfWeekToChinese())
        assertEquals("周二", LocalDate.of(2019, 5, 7).dayOfWeekToChinese())
        assertEquals(5, tripStart.takeLocalDate2()?.dayOfMonth)
        assertEquals("09:05", tripStart.takeLocalTime2()?.withoutSecond())
        assertNull("".takeLocalDateTime2())
    }

    @Test
    fun serviceEndDate() {
        assertEquals(LocalDate.of(2020, 5, 7), "2020-05-07 23:59:59".takeLocalDate())
    }
}
