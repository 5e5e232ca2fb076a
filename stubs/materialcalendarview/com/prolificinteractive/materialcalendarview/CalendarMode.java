// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), which no registry serves here:
// replaces the library's CalendarMode: a month, or a single week, per page.
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    MONTHS, WEEKS
}
