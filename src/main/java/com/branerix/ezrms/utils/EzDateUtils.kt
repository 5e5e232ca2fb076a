package com.branerix.ezrms.utils

import com.prolificinteractive.materialcalendarview.CalendarDay
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class EzDateUtils {

    companion object {
        // ezDate refers to date since Dec 31st 1989 00:00:00 UTC in Days

        /**
         * reference date : Dec 31st 1989 00:00:00 UTC.
         */
        val REF_DAY: DateTime = DateTime(1989, 12, 31, 0, 0, DateTimeZone.UTC)
        /**
         * Float so the division in toEzDateID gives fractional days: 86_400_000f.
         */
        const val MILLIS_DAY: Float = 24 * 3600 * 1000f
    }
}

// extension to get a ezDate from DateTime.
fun DateTime.toEzDateID(): Int {
    // Rebuilds midnight UTC from this DateTime's own calendar fields, so the local calendar date
    // is kept whatever its zone.
    val bod = DateTime(year, monthOfYear, dayOfMonth, 0, 0, DateTimeZone.UTC)

    // Rounding absorbs float error, e.g. 1990-01-01 gives 86_400_000 / 86_400_000f = 1.
    return Math.round((bod.millis - EzDateUtils.REF_DAY.millis) / EzDateUtils.MILLIS_DAY)
}

fun fromEzDate(ezDate: Int?): DateTime {
    // Null means today's UTC date.
    val ezDateID = ezDate ?: DateTime.now(DateTimeZone.UTC).toEzDateID()
    return EzDateUtils.REF_DAY.plusDays(ezDateID)
}

fun DateTime.startOfDay(): DateTime {
    // Keeps the calendar fields but forces UTC, so the instant can move.
    return DateTime(year, monthOfYear, dayOfMonth, 0, 0, DateTimeZone.UTC)
}

// conversion between DateTime and CalendarDay
fun DateTime.toCalendarDay(): CalendarDay {
    return CalendarDay.from(year, monthOfYear, dayOfMonth)
}

fun CalendarDay.toDateTime(): DateTime {
    // Gives midnight UTC, matching what toEzDateID expects.
    return DateTime(year, month, day, 0, 0, DateTimeZone.UTC)
}
