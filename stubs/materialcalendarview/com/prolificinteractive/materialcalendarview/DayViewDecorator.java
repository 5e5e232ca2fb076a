// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), which no registry serves here:
// replaces the library's DayViewDecorator: decorate() is called once to fill a facade, which is then
// applied to every shown day for which shouldDecorate() is true.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
