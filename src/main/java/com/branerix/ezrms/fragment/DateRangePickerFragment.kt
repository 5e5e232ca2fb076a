/*
 * Shows a dialog with a calendar for choosing a date or a date range, starting from the dates
 * stored in the session and saving the confirmed choice back to it. onCreate must run before
 * onCreateDialog, because the session it creates supplies the start date, the end date and the
 * screen mode. In KPIS mode the calendar takes a range and gains quick-range buttons. After the
 * first date is picked, only dates before that date plus 31 days stay selectable. Confirming saves
 * the first and last selected dates and restarts the main activity.
 */
package com.branerix.ezrms.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment

import com.branerix.ezrms.R
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.anko.DateRangeUI
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.createSegmentedButton
import com.branerix.ezrms.utils.getMinDateFromArgsForDatePicker
import com.branerix.ezrms.utils.showTopSnackBar
import com.savvi.rangedatepicker.CalendarPickerView

import info.hoang8f.android.segmented.SegmentedGroup

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.topPadding
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class DateRangePickerFragment : DialogFragment() {
    private var rootView: View? = null
    internal var calendar: CalendarPickerView? = null
    internal var segmentedGroup: SegmentedGroup? = null

    private lateinit var session: Session
    /**
     * Placeholder lower bound; onCreateDialog replaces it with the value read from the fragment
     * arguments before the calendar is built.
     */
    private var minDate: DateTime = DateTime(1989, 12, 31, 0, 0, DateTimeZone.UTC)
    /**
     * buildCalendar is given this value plus one day.
     */
    private val maxDate: DateTime = DateTime(2039, 12, 31, 0, 0, DateTimeZone.UTC)

    /**
     * Returns 80% of the screen width in pixels, for example 864 for a 1080 px screen;
     * populateHotButtons divides it among the quick buttons, giving 216 px each for the four Range
     * values.
     */
    private fun getDialogScreenSize(): Int {
        val displayMetrics = DisplayMetrics()
        val windowManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return (displayMetrics.widthPixels * 0.8f).toInt()
    }

    enum class Range {
        Today,
        MTD,
        MTG,
        Month
    }

    /**
     * Builds two button rows: one segmented button per Range, and a separate "Go to selection"
     * button. It is called only in KPIS mode, so segmentedGroup stays null otherwise and
     * doSelection's calls on it do nothing.
     */
    private fun populateHotButtons(rootView: View, buttonNames: List<Range>) {
        val hbuttons: LinearLayout = rootView.findViewById(DateRangeUI.quick_buttons1)

        hbuttons.leftPadding = rootView.context.dip(10)
        hbuttons.rightPadding = rootView.context.dip(10)
        hbuttons.topPadding = rootView.context.dip(5)

        segmentedGroup = SegmentedGroup(hbuttons.context)
        segmentedGroup?.orientation = LinearLayout.HORIZONTAL
        segmentedGroup?.setTintColor(resources.getColor(R.color.soho_xi_graphite_5), resources
                .getColor(R.color.soho_xi_white))

        buttonNames.forEachIndexed { i, s ->
            val button = createSegmentedButton(this, hbuttons.context, s.name, i,
                    getDialogScreenSize() / buttonNames.size)

            button.setOnClickListener {
                // Uses the hotel snapshot date when one is set, otherwise the hotel's today.
                var hotelDate = session.hotelSnapshotDate ?: session.hotelToday

                when (s) {
                    DateRangePickerFragment.Range.Today -> {
                        calendar?.clearSelectedDates()
                        // Uses the device's current date rather than hotelDate, and sets the
                        // 31-day filter from it so a second tap can extend the range.
                        val today = Date()
                        addMaxDateFilter(today)
                        calendar?.selectDate(today, true)
                    }
                    DateRangePickerFragment.Range.MTD -> {
                        calendar?.clearSelectedDates()
                        // The filter is cleared before both ends are selected, so the second
                        // selectDate is not rejected as out of range.
                        addMaxDateFilter(null)
                        // Selects from the first of hotelDate's month through hotelDate; for
                        // example, 15 March gives 1–15 March.
                        calendar?.selectDate(hotelDate.withDayOfMonth(hotelDate.dayOfMonth().minimumValue).toDate())
                        calendar?.selectDate(hotelDate.toDate())
                    }
                    DateRangePickerFragment.Range.MTG -> {
                        calendar?.clearSelectedDates()
                        addMaxDateFilter(null)
                        // Selects from the day after hotelDate to the end of its month; for
                        // example, 15 March gives 16–31 March.
                        calendar?.selectDate(hotelDate.plusDays(1).toDate())
                        calendar?.selectDate(hotelDate.withDayOfMonth(hotelDate.dayOfMonth().maximumValue).toDate())
                    }
                    DateRangePickerFragment.Range.Month -> {
                        val selectedDates = calendar?.selectedDates
                        // Expands the first currently selected date to its whole month, or the
                        // session's selected date when nothing is selected.
                        var monthDate = if (selectedDates != null && selectedDates.isEmpty()) session.getSelectedDate()
                                else DateTime(selectedDates?.get(0))

                        calendar?.clearSelectedDates()
                        addMaxDateFilter(null)
                        calendar?.selectDate(monthDate.withDayOfMonth(monthDate.dayOfMonth().minimumValue).toDate())
                        calendar?.selectDate(monthDate.withDayOfMonth(monthDate.dayOfMonth().maximumValue).toDate())
                    }
                }

                segmentedGroup?.updateBackground()
            }

            segmentedGroup?.addView(button)
        }

        segmentedGroup?.updateBackground()
        hbuttons.addView(segmentedGroup)

        val hbuttons2: LinearLayout = rootView.findViewById(DateRangeUI.quick_buttons2)

        hbuttons2.leftPadding = rootView.context.dip(10)
        hbuttons2.rightPadding = rootView.context.dip(10)
        hbuttons2.topPadding = rootView.context.dip(5)

        val segmentedGroup2 = SegmentedGroup(hbuttons2.context)
        segmentedGroup2.orientation = LinearLayout.HORIZONTAL
        segmentedGroup2.setTintColor(resources.getColor(R.color.soho_xi_graphite_5), resources
                .getColor(R.color.soho_xi_white))

        val buttonRad = createSegmentedButton(this, hbuttons2.context, "Go to selection", 0,
                rootView.context.dip(100))

        buttonRad.setOnClickListener {
            // Scrolls the calendar to the selection, then unchecks the button so it does not stay
            // highlighted.
            calendar?.scrollToDate(calendar?.selectedDate)

            buttonRad.isChecked = false
        }

        segmentedGroup2.updateBackground()
        segmentedGroup2.addView(buttonRad)
        segmentedGroup2.updateBackground()
        hbuttons2.addView(segmentedGroup2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate, because onCreateDialog reads it and requires an attached
        // activity.
        session = Session(activity!!.applicationContext)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!
        val builder = AlertDialog.Builder(activity)

        val vui = DateRangeUI<DateRangePickerFragment>()
        rootView = vui.createView(AnkoContext.create(activity, this))

        // The fragment must be given arguments, because the lower bound is read from them.
        minDate = getMinDateFromArgsForDatePicker(arguments!!)

        if (session.frag == Frag.KPIS) populateHotButtons(rootView!!, Range.values().asList())

        calendar = rootView?.findViewById<CalendarPickerView>(DateRangeUI.calendar)

        var endDate = session.endDate
        // The stored start date, with minDate as the fallback, is clamped so it is never earlier
        // than minDate.
        var startDate = session.getSelectedDate(minDate.millis)
        if (startDate.isBefore(minDate)) startDate = minDate

        // Preselects a range only when the end date is strictly after the start date; equal or
        // earlier end dates give a single selected day.
        val selectedDates = if (endDate.isAfter(startDate)) listOf(startDate.toDate(), endDate.toDate()) else listOf(startDate.toDate())

        buildCalendar(minDate, maxDate.plusDays(1), selectedDates)

        // Initial limit: with a start of 1 January, 31 January is selectable but 1 February is
        // not, since it is not before start plus 31 days.
        calendar?.setDateSelectableFilter { date ->
            DateTime(date).isBefore(DateTime(startDate).plusDays(31))
        }

        calendar?.setOnInvalidDateSelectedListener(object : CalendarPickerView.OnInvalidDateSelectedListener {
            override fun onInvalidDateSelected(date: Date) {
                // Shows the warning only when one date was already chosen, meaning the user tried
                // to end the range too far away.
                if (calendar!!.selectedDates.size == 1) this@DateRangePickerFragment.showTopSnackBar(rootView!!, R.string.date_range_warn_max_days, SnackType.INFO)
                // The filter is removed so the tapped date can be selected; it then becomes the
                // new start, and doSelection applies a fresh 31-day limit from it.
                calendar?.setDateSelectableFilter(null)
                calendar?.clearSelectedDates()
                calendar?.selectDate(date, true)
                doSelection(date)
            }
        })

        // Scrolls to the first day of the start date's month, so the whole month shows.
        calendar?.scrollToDate(startDate.withDayOfMonth(startDate.dayOfMonth().minimumValue).toDate())

        calendar?.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateUnselected(date: Date?) {}

            override fun onDateSelected(date: Date?) {
                doSelection(date)
            }
        })

        builder.setCancelable(true)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.yes, { _, _ -> ok(calendar?.selectedDates) })
                .setView(this.rootView)



        return builder.create()
    }

    /**
     * Runs after any manual or invalid-date selection. It unchecks the quick buttons, limits the
     * range while only one date is chosen, and removes the limit once both ends exist.
     */
    private fun doSelection(date: Date?) {
        this.segmentedGroup?.clearCheck()
        this.segmentedGroup?.updateBackground()
        val vals = calendar!!.selectedDates
        this.addMaxDateFilter(if (vals != null && vals.size == 1) date else null)
    }

    /**
     * A non-null date allows only days before that date plus 31 days; null lifts the limit.
     * invalidate redraws the calendar so the change shows.
     */
    internal fun addMaxDateFilter(currentDate: Date?) {
        //a month filter
        if (currentDate != null)
            calendar?.setDateSelectableFilter { date ->
                DateTime(date).isBefore(DateTime(currentDate).plusDays(31))
            }
        else
            calendar?.setDateSelectableFilter(null)

        calendar?.invalidate()
    }

    private fun buildCalendar(minDate: DateTime, maxDate: DateTime, selectedDates: List<Date>) {
        // KPIS mode takes a start and an end date; every other mode picks one day.
        val mode = if (session.frag == Frag.KPIS) CalendarPickerView.SelectionMode.RANGE else CalendarPickerView.SelectionMode.SINGLE

        val locale = Locale.getDefault()
        val symbols = DateFormatSymbols(locale)
        val shortDays = symbols.shortWeekdays
        // Shortens weekday names to two upper-case letters, so "Mon" becomes "MO". Portuguese
        // names keep their full length, and names of two letters or fewer are only upper-cased.
        val shortWeekdays = if (shortDays != null) shortDays.map { s -> if (s.length > 2 && locale.language != "pt") s.substring(0, 2).toUpperCase() else s.toUpperCase() }.toTypedArray() else null

        calendar?.init(minDate.toDate(), maxDate.toDate(),
                SimpleDateFormat("MMMM yyyy", locale))
                ?.inMode(mode)
                ?.setShortWeekdays(shortWeekdays)
                ?.withSelectedDates(selectedDates)
    }

    /**
     * The first and last dates become the start and end; one selected date gives equal start and
     * end. Nothing happens when the fragment is detached. Otherwise the main activity is started
     * fresh and the current one is finished.
     */
    fun ok(dates: List<Date>?) {
        val local = activity
        if (local != null) {
            val sdate = dates?.get(0)
            val edate = dates?.get(dates.size - 1)
            session.setSelectedDate(DateTime(sdate))
            session.endDate = DateTime(edate)
            startActivity(Intent(local, EzrmsMainActivity::class.java))
            local.finish()
        }
    }
}
