// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), which no registry serves here:
// replaces the library's MaterialCalendarView with a small working one. It is a vertical LinearLayout:
// a top bar (previous arrow, title, next arrow), a row of week day labels and rows of day cells
// (TextViews tagged with their CalendarDay) for the shown month (6 weeks) or week. It honours the first
// day of the week, the minimum and maximum dates, showOtherDates, single and multiple selection,
// decorators (spans set over the cell text, disabled days) and the day, week day and title formatters.
// Paging is done with the arrows; there is no swiping.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.DayFormatter;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.TemporalAdjusters;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    /** showOtherDates flags. */
    public static final int SHOW_OTHER_MONTHS = 1;
    /**
     * The library also names SHOW_NONE (0) and SHOW_ALL (7); this stub defines neither constant,
     * though both values still work here as flag sets.
     */
    public static final int SHOW_OUT_OF_RANGE = 2;
    public static final int SHOW_DECORATED_DISABLED = 4;
    public static final int SHOW_DEFAULTS = SHOW_DECORATED_DISABLED;

    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;

    /**
     * Selection is shown by this fixed translucent fill over the whole cell, whereas the library
     * draws a circle in the theme's accent colour or the colour given to setSelectionColor, which
     * this stub lacks.
     */
    private static final int SELECTION_COLOR = 0x554A90E2;
    private static final int WEEKS_IN_MONTH_PAGE = 6;

    private final LinearLayout topBar;
    private final TextView buttonPast;
    private final TextView title;
    private final TextView buttonFuture;
    private final LinearLayout weekDayRow;
    private final LinearLayout dayRows;
    private final List<TextView> dayCells = new ArrayList<>();

    private State state;
    /** The first day of the shown page: the 1st of the month, or the first day of the week. */
    private LocalDate page;
    private int showOtherDates = SHOW_DEFAULTS;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private final List<CalendarDay> selectedDates = new ArrayList<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final List<DayViewDecorator> decoratorsWithFacade = new ArrayList<>();
    private final List<DayViewFacade> facades = new ArrayList<>();
    private boolean pagingEnabled = true;
    private int dateTextAppearance = 0;
    private int tileHeight;

    private TitleFormatter titleFormatter;
    private WeekDayFormatter weekDayFormatter;
    private DayFormatter dayFormatter;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    /**
     * Only this constructor exists, unlike the library, which also takes an AttributeSet; so this
     * view cannot be inflated from a layout file and reads no XML attributes.
     */
    public MaterialCalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());

        topBar = new LinearLayout(context);
        topBar.setOrientation(HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        buttonPast = arrow(context, "\u2039");
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        buttonFuture = arrow(context, "\u203A");
        topBar.addView(buttonPast, new LayoutParams(tileHeight, tileHeight));
        topBar.addView(title, new LayoutParams(0, tileHeight, 1f));
        topBar.addView(buttonFuture, new LayoutParams(tileHeight, tileHeight));
        buttonPast.setOnClickListener(v -> goToPrevious());
        buttonFuture.setOnClickListener(v -> goToNext());
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekDayRow = new LinearLayout(context);
        weekDayRow.setOrientation(HORIZONTAL);
        addView(weekDayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        dayRows = new LinearLayout(context);
        dayRows.setOrientation(VERTICAL);
        addView(dayRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        state = new StateBuilder().build();
        page = pageFor(LocalDate.now());
        rebuild();
    }

    private static TextView arrow(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return view;
    }

    // ---- state ----

    public State state() {
        return state;
    }

    /** The calendar's settings; change them with edit()...commit(). */
    public class State {
        private final CalendarMode calendarMode;
        private final DayOfWeek firstDayOfWeek;
        private final CalendarDay minDate;
        private final CalendarDay maxDate;

        private State(StateBuilder builder) {
            calendarMode = builder.calendarMode;
            firstDayOfWeek = builder.firstDayOfWeek;
            minDate = builder.minDate;
            maxDate = builder.maxDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private CalendarMode calendarMode = CalendarMode.MONTHS;
        private DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
        private CalendarDay minDate = null;
        private CalendarDay maxDate = null;

        private StateBuilder() {
        }

        private StateBuilder(State state) {
            calendarMode = state.calendarMode;
            firstDayOfWeek = state.firstDayOfWeek;
            minDate = state.minDate;
            maxDate = state.maxDate;
        }

        public StateBuilder setFirstDayOfWeek(DayOfWeek day) {
            firstDayOfWeek = day;
            return this;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            calendarMode = mode;
            return this;
        }

        public StateBuilder setMinimumDate(CalendarDay date) {
            minDate = date;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay date) {
            maxDate = date;
            return this;
        }

        public void commit() {
            MaterialCalendarView.this.commit(build());
        }

        private State build() {
            return new State(this);
        }
    }

    private void commit(State newState) {
        // A switch to weeks shows the week of the selected day when it is on the shown page.
        LocalDate base = page;
        CalendarDay selected = getSelectedDate();
        if (newState.calendarMode != state.calendarMode && selected != null
                && pageFor(selected.getDate()).equals(page)) {
            base = selected.getDate();
        }
        // Selected days outside the new minimum and maximum stay selected here, while the library
        // drops them from the selection.
        state = newState;
        page = clamp(pageFor(base));
        rebuild();
    }

    // ---- pages ----

    private LocalDate pageFor(LocalDate date) {
        if (state.calendarMode == CalendarMode.WEEKS) {
            return date.with(TemporalAdjusters.previousOrSame(state.firstDayOfWeek));
        }
        return date.withDayOfMonth(1);
    }

    private LocalDate clamp(LocalDate candidate) {
        if (state.minDate != null && candidate.isBefore(pageFor(state.minDate.getDate()))) {
            return pageFor(state.minDate.getDate());
        }
        if (state.maxDate != null && candidate.isAfter(pageFor(state.maxDate.getDate()))) {
            return pageFor(state.maxDate.getDate());
        }
        return candidate;
    }

    private LocalDate step(int direction) {
        return state.calendarMode == CalendarMode.WEEKS ? page.plusWeeks(direction) : page.plusMonths(direction);
    }

    private boolean canGo(int direction) {
        return pagingEnabled && clamp(step(direction)).equals(step(direction));
    }

    public void goToPrevious() {
        if (canGo(-1)) {
            showPage(step(-1));
        }
    }

    public void goToNext() {
        if (canGo(1)) {
            showPage(step(1));
        }
    }

    /** Shows the page of this day (within the minimum and maximum dates). */
    public void setCurrentDate(CalendarDay day) {
        if (day != null) {
            showPage(pageFor(day.getDate()));
        }
    }

    /** The first day of the shown month or week. */
    public CalendarDay getCurrentDate() {
        return CalendarDay.from(page);
    }

    private void showPage(LocalDate newPage) {
        newPage = clamp(newPage);
        if (newPage.equals(page)) {
            return;
        }
        page = newPage;
        rebuild();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, getCurrentDate());
        }
    }

    // ---- building the cells ----

    private void rebuild() {
        title.setText(getTitleFormatter().format(getCurrentDate()));
        buttonPast.setEnabled(canGo(-1));
        buttonPast.setAlpha(canGo(-1) ? 1f : 0.3f);
        buttonFuture.setEnabled(canGo(1));
        buttonFuture.setAlpha(canGo(1) ? 1f : 0.3f);

        weekDayRow.removeAllViews();
        for (int i = 0; i < 7; i++) {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setText(getWeekDayFormatter().format(state.firstDayOfWeek.plus(i)));
            weekDayRow.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        dayRows.removeAllViews();
        dayCells.clear();
        boolean weeks = state.calendarMode == CalendarMode.WEEKS;
        LocalDate day = weeks ? page : page.with(TemporalAdjusters.previousOrSame(state.firstDayOfWeek));
        int rows = weeks ? 1 : WEEKS_IN_MONTH_PAGE;
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                TextView cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTag(CalendarDay.from(day));
                cell.setOnClickListener(v -> {
                    if (v.isEnabled()) {
                        onDayClicked((CalendarDay) v.getTag());
                    }
                });
                row.addView(cell, new LayoutParams(0, tileHeight, 1f));
                dayCells.add(cell);
                day = day.plusDays(1);
            }
            dayRows.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refreshCells();
    }

    /** Sets the text, spans, visibility, enabled and selected state of every cell. */
    private void refreshCells() {
        boolean weeks = state.calendarMode == CalendarMode.WEEKS;
        for (TextView cell : dayCells) {
            CalendarDay day = (CalendarDay) cell.getTag();
            boolean inMonth = weeks || day.getMonth() == page.getMonthValue();
            boolean inRange = (state.minDate == null || !day.isBefore(state.minDate))
                    && (state.maxDate == null || !day.isAfter(state.maxDate));

            List<Object> spans = new ArrayList<>();
            boolean decoratedDisabled = false;
            for (int i = 0; i < decoratorsWithFacade.size(); i++) {
                if (decoratorsWithFacade.get(i).shouldDecorate(day)) {
                    DayViewFacade facade = facades.get(i);
                    spans.addAll(facade.getSpans());
                    decoratedDisabled |= facade.areDaysDisabled();
                }
            }

            String label = getDayFormatter().format(day);
            if (spans.isEmpty()) {
                cell.setText(label);
            } else {
                SpannableString text = new SpannableString(label);
                for (Object span : spans) {
                    text.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                cell.setText(text);
            }
            if (dateTextAppearance != 0) {
                cell.setTextAppearance(dateTextAppearance);
            }

            boolean showOtherMonths = (showOtherDates & SHOW_OTHER_MONTHS) != 0;
            boolean showOutOfRange = (showOtherDates & SHOW_OUT_OF_RANGE) != 0 || showOtherMonths;
            boolean showDecoratedDisabled = (showOtherDates & SHOW_DECORATED_DISABLED) != 0;
            boolean enabled = inMonth && inRange && !decoratedDisabled;
            boolean visible = enabled
                    || (!inMonth && showOtherMonths)
                    || (inMonth && !inRange && showOutOfRange)
                    || (inMonth && inRange && decoratedDisabled && showDecoratedDisabled);
            boolean clickable = visible && inRange && !decoratedDisabled;

            cell.setVisibility(visible ? VISIBLE : INVISIBLE);
            cell.setEnabled(clickable);
            cell.setAlpha(enabled ? 1f : 0.4f);
            boolean selected = selectedDates.contains(day);
            cell.setSelected(selected);
            cell.setBackgroundColor(selected ? SELECTION_COLOR : Color.TRANSPARENT);
        }
    }

    private void onDayClicked(CalendarDay day) {
        if (state.calendarMode == CalendarMode.MONTHS && day.getMonth() != page.getMonthValue()) {
            showPage(pageFor(day.getDate()));
        }
        if (selectionMode == SELECTION_MODE_MULTIPLE) {
            boolean nowSelected = !selectedDates.contains(day);
            setDateSelected(day, nowSelected);
            dispatchOnDateSelected(day, nowSelected);
        } else {
            selectedDates.clear();
            setDateSelected(day, true);
            dispatchOnDateSelected(day, true);
        }
    }

    private void dispatchOnDateSelected(CalendarDay day, boolean selected) {
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, selected);
        }
    }

    // ---- selection ----

    public void setSelectionMode(int mode) {
        // The mode is stored unchecked, and every value but SELECTION_MODE_MULTIPLE acts as single
        // selection on taps. The library also has SELECTION_MODE_NONE (0), where taps select
        // nothing, and SELECTION_MODE_RANGE (3), which selects all days between two taps.
        selectionMode = mode;
        if (mode == SELECTION_MODE_SINGLE && selectedDates.size() > 1) {
            CalendarDay last = getSelectedDate();
            selectedDates.clear();
            selectedDates.add(last);
            refreshCells();
        }
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    /** Selects or unselects a day without calling the listener. */
    public void setDateSelected(CalendarDay day, boolean selected) {
        if (day == null) {
            return;
        }
        if (selected) {
            if (!selectedDates.contains(day)) {
                selectedDates.add(day);
            }
        } else {
            selectedDates.remove(day);
        }
        refreshCells();
    }

    /** Clears the selection, then selects this day (null selects nothing). */
    public void setSelectedDate(CalendarDay date) {
        clearSelection();
        if (date != null) {
            setDateSelected(date, true);
        }
    }

    /** The last day selected, or null. */
    public CalendarDay getSelectedDate() {
        return selectedDates.isEmpty() ? null : selectedDates.get(selectedDates.size() - 1);
    }

    /** Unselects every day; the listener is told of each one. */
    public void clearSelection() {
        List<CalendarDay> old = new ArrayList<>(selectedDates);
        selectedDates.clear();
        refreshCells();
        for (CalendarDay day : old) {
            dispatchOnDateSelected(day, false);
        }
    }

    // ---- decorators ----

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator == null) {
            return;
        }
        decorators.add(decorator);
        invalidateDecorators();
    }

    public void addDecorators(Collection<? extends DayViewDecorator> decorators) {
        if (decorators == null) {
            return;
        }
        for (DayViewDecorator decorator : decorators) {
            if (decorator != null) {
                this.decorators.add(decorator);
            }
        }
        invalidateDecorators();
    }

    public void removeDecorators() {
        decorators.clear();
        invalidateDecorators();
    }

    /** Asks every decorator again for its decoration and applies it to the shown days. */
    public void invalidateDecorators() {
        decoratorsWithFacade.clear();
        facades.clear();
        for (DayViewDecorator decorator : decorators) {
            DayViewFacade facade = new DayViewFacade();
            decorator.decorate(facade);
            if (facade.isDecorated()) {
                decoratorsWithFacade.add(decorator);
                facades.add(facade);
            }
        }
        refreshCells();
    }

    // ---- appearance ----

    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        refreshCells();
    }

    public int getShowOtherDates() {
        return showOtherDates;
    }

    public void setTopbarVisible(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
        rebuild();
    }

    public void setDateTextAppearance(int resourceId) {
        dateTextAppearance = resourceId;
        refreshCells();
    }

    /** @param height the height of a day cell in pixels */
    public void setTileHeight(int height) {
        tileHeight = height;
        rebuild();
    }

    public void setTitleFormatter(TitleFormatter titleFormatter) {
        this.titleFormatter = titleFormatter;
        title.setText(getTitleFormatter().format(getCurrentDate()));
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        rebuild();
    }

    public void setDayFormatter(DayFormatter formatter) {
        dayFormatter = formatter;
        refreshCells();
    }

    private TitleFormatter getTitleFormatter() {
        if (titleFormatter != null) {
            return titleFormatter;
        }
        return day -> day.getDate().format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()));
    }

    private WeekDayFormatter getWeekDayFormatter() {
        if (weekDayFormatter != null) {
            return weekDayFormatter;
        }
        return dayOfWeek -> dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault());
    }

    private DayFormatter getDayFormatter() {
        if (dayFormatter != null) {
            return dayFormatter;
        }
        return day -> String.valueOf(day.getDay());
    }

    // ---- listeners ----

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        title.setOnClickListener(listener);
    }
}
