/*
 * Formats calendar week-day headers as the default locale's short day name cut to two characters,
 * for example "Mon" to "Mo".
 */
package com.branerix.ezrms.utils

import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle
import java.util.Locale

class EzWeekDayFormatter : WeekDayFormatter {
    override fun format(dayOfWeek: DayOfWeek): CharSequence {
        val w: String = dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())
        // Names of two characters or fewer are returned whole, so the substring call never reads
        // past the end.
        return if (w.length > 2) w.subSequence(0, 2) else w
    }
}
