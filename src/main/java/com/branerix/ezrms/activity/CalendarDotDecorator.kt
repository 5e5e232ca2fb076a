/*
 * Draws a colored dot under each day in a given set in a MaterialCalendarView. The set is stored
 * as passed, and `shouldDecorate` checks membership before `decorate` attaches the span.
 */
package com.branerix.ezrms.activity

import androidx.annotation.ColorInt
import com.branerix.ezrms.utils.toDip
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan

/**
 * Decorate several days with a dot
 */
class CalendarDotDecorator constructor(@param:ColorInt private val color: Int, private val dates: Set<CalendarDay>) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return dates.contains(day)
    }

    override fun decorate(view: DayViewFacade) {
        // The dot radius is 6, converted with `toDip`, and a new span is created for each
        // decorated view.
        view.addSpan(DotSpan(toDip(6f), color))
    }
}
