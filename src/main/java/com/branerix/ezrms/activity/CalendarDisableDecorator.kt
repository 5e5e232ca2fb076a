/*
 * Marks the days in a given collection as disabled in a MaterialCalendarView. The days are copied
 * into a hash set for fast lookup, and duplicates collapse into one entry.
 */
package com.branerix.ezrms.activity

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import java.util.HashSet

/**
 * Disables several days
 */
class CalendarDisableDecorator constructor(dates: Collection<CalendarDay>) : DayViewDecorator {

    private val dates: HashSet<CalendarDay> = HashSet(dates)

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return dates.contains(day)
    }

    override fun decorate(view: DayViewFacade) {
        // Applied only to days for which `shouldDecorate` returned true.
        view.setDaysDisabled(true)
    }
}
