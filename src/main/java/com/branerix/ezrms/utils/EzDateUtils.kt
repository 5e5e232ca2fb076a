package com.branerix.ezrms.utils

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
