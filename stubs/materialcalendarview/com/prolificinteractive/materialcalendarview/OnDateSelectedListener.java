// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), which no registry serves here:
// replaces the library's OnDateSelectedListener (a day was tapped, selected or unselected).
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
