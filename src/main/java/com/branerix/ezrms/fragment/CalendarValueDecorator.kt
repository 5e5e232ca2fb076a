/*
 * Marks the calendar day whose ez date id equals ezDate by adding a ValueCenterLowSpan that shows
 * value.
 */
package com.branerix.ezrms.fragment

import com.branerix.ezrms.utils.toEzDateID
import com.branerix.ezrms.utils.toDateTime
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class CalendarValueDecorator(private val ezDate: Int, private val value: String) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay): Boolean {
        // Both sides are compared as toEzDateID ids, not by CalendarDay equality.
        return this.ezDate == toEzDateID(day.toDateTime())
    }

    override fun decorate(view: DayViewFacade) {
        view.addSpan(ValueCenterLowSpan(value))
    }
}
