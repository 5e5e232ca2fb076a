// Stand-in for the range date picker (com.savvi.rangedatepicker), which no registry serves here:
// replaces the library's CalendarPickerView with a small working one. It is a ListView with one row
// per month from the minimum date's month to the maximum date's month, built when shown: the month's
// name, a row of week day labels and the days as tappable cells (TextViews tagged with their Date at
// midnight).
// Days from the minimum date up to the maximum date (exclusive) that pass the selectable filter can
// be selected. SINGLE selects one day; RANGE: a first tap selects a start, a second tap (not before
// it) selects every day from the start to it, a third tap starts over.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        SINGLE, RANGE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnInvalidDateSelectedListener {
        void onInvalidDateSelected(Date date);
    }

    public interface DateSelectableFilter {
        boolean isDateSelectable(Date date);
    }

    private static final int SELECTION_COLOR = 0x554A90E2;

    /** The first day of each month shown, one per row. */
    private final List<Calendar> months = new ArrayList<>();
    private final BaseAdapter monthAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildMonth(months.get(position));
        }
    };

    private Date minDate;
    private Date maxDate;
    private DateFormat monthNameFormat;
    private String[] shortWeekdays;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    /** The days tapped or selected in code (a range's start and end). */
    private final List<Date> selectedEnds = new ArrayList<>();
    /** Every selected day, in order. */
    private final TreeSet<Date> selectedDays = new TreeSet<>();

    private DateSelectableFilter dateSelectableFilter;
    private OnInvalidDateSelectedListener invalidDateListener;
    private OnDateSelectedListener dateListener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(monthAdapter);
    }

    /**
     * Shows the months from minDate's to maxDate's, with no day selected, in SINGLE mode.
     *
     * @param maxDate the first day that can no longer be selected
     */
    public FluentInitializer init(Date minDate, Date maxDate, DateFormat monthNameFormat) {
        this.minDate = midnight(minDate);
        this.maxDate = midnight(maxDate);
        this.monthNameFormat = monthNameFormat;
        selectionMode = SelectionMode.SINGLE;
        selectedEnds.clear();
        selectedDays.clear();
        rebuild();
        return new FluentInitializer();
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            refreshCells();
            return this;
        }

        /** Week day labels indexed by Calendar.SUNDAY (1) ... Calendar.SATURDAY (7). */
        public FluentInitializer setShortWeekdays(String[] newShortWeekdays) {
            shortWeekdays = newShortWeekdays;
            monthAdapter.notifyDataSetChanged();
            return this;
        }

        public FluentInitializer withSelectedDates(Collection<Date> selectedDates) {
            if (selectedDates != null) {
                for (Date date : selectedDates) {
                    selectDate(date);
                }
            }
            scrollToDate(getSelectedDate());
            return this;
        }
    }

    // ---- building the month blocks ----

    private void rebuild() {
        months.clear();
        if (minDate != null && maxDate != null) {
            Calendar month = Calendar.getInstance();
            month.setTime(minDate);
            month.set(Calendar.DAY_OF_MONTH, 1);
            Calendar last = Calendar.getInstance();
            last.setTime(maxDate);
            while (month.get(Calendar.YEAR) < last.get(Calendar.YEAR)
                    || (month.get(Calendar.YEAR) == last.get(Calendar.YEAR)
                    && month.get(Calendar.MONTH) <= last.get(Calendar.MONTH))) {
                months.add((Calendar) month.clone());
                month.add(Calendar.MONTH, 1);
            }
        }
        monthAdapter.notifyDataSetChanged();
    }

    private View buildMonth(Calendar month) {
        Context context = getContext();
        Locale locale = Locale.getDefault();
        int firstDayOfWeek = Calendar.getInstance(locale).getFirstDayOfWeek();
        String[] labels = shortWeekdays != null ? shortWeekdays : new DateFormatSymbols(locale).getShortWeekdays();
        int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());

        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(monthNameFormat.format(month.getTime()));
        block.addView(title);

        LinearLayout header = new LinearLayout(context);
        for (int c = 0; c < 7; c++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setText(labels[(firstDayOfWeek - 1 + c) % 7 + 1]);
            header.addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        block.addView(header);

        // Weeks holding a day of this month; the cells of other months' days stay blank.
        Calendar day = (Calendar) month.clone();
        while (day.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        int monthIndex = month.get(Calendar.MONTH);
        do {
            LinearLayout week = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                if (day.get(Calendar.MONTH) == monthIndex) {
                    cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                    cell.setTag(day.getTime());
                    cell.setOnClickListener(v -> onCellClicked((Date) v.getTag()));
                    refreshCell(cell);
                } else {
                    cell.setVisibility(INVISIBLE);
                }
                week.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1f));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            block.addView(week);
        } while (day.get(Calendar.MONTH) == monthIndex);
        return block;
    }

    /** Marks the selected days and fades the days that cannot be selected. */
    private void refreshCells() {
        for (int m = 0; m < getChildCount(); m++) {
            ViewGroup block = (ViewGroup) getChildAt(m);
            for (int w = 2; w < block.getChildCount(); w++) {
                ViewGroup week = (ViewGroup) block.getChildAt(w);
                for (int c = 0; c < week.getChildCount(); c++) {
                    if (week.getChildAt(c).getTag() instanceof Date) {
                        refreshCell((TextView) week.getChildAt(c));
                    }
                }
            }
        }
    }

    private void refreshCell(TextView cell) {
        Date date = (Date) cell.getTag();
        boolean selected = selectedDays.contains(date);
        cell.setSelected(selected);
        cell.setBackgroundColor(selected ? SELECTION_COLOR : Color.TRANSPARENT);
        cell.setAlpha(isInRange(date) && isDateSelectable(date) ? 1f : 0.4f);
    }

    // ---- selection ----

    private void onCellClicked(Date date) {
        if (!isInRange(date) || !isDateSelectable(date)) {
            if (invalidDateListener != null) {
                invalidDateListener.onInvalidDateSelected(date);
            }
        } else {
            doSelectDate(date);
            if (dateListener != null) {
                dateListener.onDateSelected(date);
            }
        }
    }

    private void doSelectDate(Date date) {
        if (selectionMode == SelectionMode.RANGE) {
            if (selectedEnds.size() > 1
                    || (selectedEnds.size() == 1 && date.before(selectedEnds.get(0)))) {
                clearOldSelections();
            }
        } else {
            clearOldSelections();
        }
        selectedEnds.add(date);
        selectedDays.add(date);
        if (selectionMode == SelectionMode.RANGE && selectedEnds.size() > 1) {
            Calendar day = Calendar.getInstance();
            day.setTime(selectedEnds.get(0));
            while (day.getTime().before(date)) {
                if (isInRange(day.getTime())) {
                    selectedDays.add(day.getTime());
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        refreshCells();
    }

    /** Unselects every day; the listener hears of each one (of a range, only its two ends). */
    private void clearOldSelections() {
        List<Date> old = new ArrayList<>(selectedDays);
        selectedDays.clear();
        selectedEnds.clear();
        if (dateListener != null) {
            for (int i = 0; i < old.size(); i++) {
                if (selectionMode != SelectionMode.RANGE || i == 0 || i == old.size() - 1) {
                    dateListener.onDateUnselected(old.get(i));
                }
            }
        }
    }

    public void clearSelectedDates() {
        clearOldSelections();
        refreshCells();
    }

    public boolean selectDate(Date date) {
        return selectDate(date, false);
    }

    /**
     * Selects a day as a tap would, without calling the listener, and scrolls to it.
     *
     * @return false when the day is outside the shown dates or not selectable
     */
    public boolean selectDate(Date date, boolean smoothScroll) {
        if (date == null) {
            return false;
        }
        Date day = midnight(date);
        if (!isInRange(day) || !isDateSelectable(day)) {
            return false;
        }
        doSelectDate(day);
        scrollToDate(day, smoothScroll);
        return true;
    }

    /** Every selected day, earliest first. */
    public List<Date> getSelectedDates() {
        return new ArrayList<>(selectedDays);
    }

    /** The single day or the range's start, or null. */
    public Date getSelectedDate() {
        return selectedEnds.isEmpty() ? null : selectedEnds.get(0);
    }

    public void setDateSelectableFilter(DateSelectableFilter filter) {
        dateSelectableFilter = filter;
        refreshCells();
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
        invalidDateListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    private boolean isInRange(Date date) {
        return minDate != null && !date.before(minDate) && date.before(maxDate);
    }

    private boolean isDateSelectable(Date date) {
        return dateSelectableFilter == null || dateSelectableFilter.isDateSelectable(date);
    }

    // ---- scrolling ----

    /** Scrolls to the month of this day, if it is shown. */
    public void scrollToDate(Date date) {
        scrollToDate(date, false);
    }

    private void scrollToDate(Date date, boolean smoothScroll) {
        if (date == null || minDate == null) {
            return;
        }
        Calendar first = Calendar.getInstance();
        first.setTime(minDate);
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        int index = (target.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12
                + target.get(Calendar.MONTH) - first.get(Calendar.MONTH);
        if (index < 0 || index >= months.size()) {
            return;
        }
        post(() -> {
            if (smoothScroll) {
                smoothScrollToPosition(index);
            } else {
                setSelection(index);
            }
        });
    }

    private static Date midnight(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
