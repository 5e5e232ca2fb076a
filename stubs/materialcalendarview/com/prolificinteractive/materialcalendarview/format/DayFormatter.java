// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), which no registry serves here:
// replaces the library's DayFormatter (the text of a day cell).
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface DayFormatter {

    String format(CalendarDay day);
}
