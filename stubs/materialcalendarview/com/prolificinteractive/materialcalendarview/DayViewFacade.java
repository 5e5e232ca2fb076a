// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), which no registry serves here:
// replaces the library's DayViewFacade: the spans (applied to the day's text) and the disabled flag
// a decorator sets.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {

    private final List<Object> spans = new ArrayList<>();
    private boolean daysDisabled = false;
    private boolean isDecorated = false;

    DayViewFacade() {
    }

    /** Adds a text span (e.g. a ForegroundColorSpan or a LineBackgroundSpan) set over the day's text. */
    public void addSpan(Object span) {
        spans.add(span);
        isDecorated = true;
    }

    /** Disabled days cannot be selected. */
    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
        isDecorated = true;
    }

    List<Object> getSpans() {
        return spans;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }

    boolean isDecorated() {
        return isDecorated;
    }
}
