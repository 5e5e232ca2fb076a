// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), which no registry serves here:
// replaces the library's OnMonthChangedListener (another month, or week, is shown; date is its first day).
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
