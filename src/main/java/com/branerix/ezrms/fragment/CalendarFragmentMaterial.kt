/*
 * Shows a month calendar whose day cells are colored and labelled from one KPI of a calendar
 * dashboard response, with a legend table, an analysis spinner and a percentage/figure toggle.
 * onActivityCreated starts the loader, createLoader first moves a past selected date up to the
 * hotel's today, and onOK stores the response, does one-time setup, then redraws the header and
 * the calendar. The spinner, month paging and reload all write to Session and restart the loader
 * through refreshView, while the unit buttons only redraw from the stored response.
 * isCodingSelection is shared between refreshSpinner and SpinnerListener so that selections set in
 * code do not start a reload.
 */
package com.branerix.ezrms.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.style.LineBackgroundSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.ToggleButton

import androidx.annotation.DrawableRes
import androidx.loader.content.AsyncTaskLoader

import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.anko.CalendarMaterialUI
import com.branerix.ezrms.data.CalendarAnal
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.data.ez.Analysis
import com.branerix.ezrms.data.ez.EzCalendarDay
import com.branerix.ezrms.data.ez.EzCalendarLegend
import com.branerix.ezrms.loader.CalendarLoader
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.prefs.TooltipId
import com.branerix.ezrms.utils.ButtonNames
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.buildArgsToDatePicker
import com.branerix.ezrms.utils.fromEzDate
import com.branerix.ezrms.utils.getColor
import com.branerix.ezrms.utils.isWindham
import com.branerix.ezrms.utils.modifyLoadingPanel
import com.branerix.ezrms.utils.registerButtonPress
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.showTooltip
import com.branerix.ezrms.utils.toCalendarDay
import com.branerix.ezrms.utils.toDateTime
import com.branerix.ezrms.utils.toDip
import com.branerix.ezrms.utils.toEzDateID
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip

class CalendarFragmentMaterial : AbsFragmentLoader<ServerResponse.CalendarDashboard>() {

    private val TAG: String = javaClass.simpleName

    private lateinit var session: Session
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Guards the one-time setup in onOK (minimum date, first month shown, listeners); reloads from
     * month paging or the spinner skip it.
     */
    private var initSnapshot = false
    /**
     * Last response handed to onOK; refreshSpinner and refreshCalendar read it, so the unit
     * buttons can switch variants without another load.
     */
    private var serverValues: ServerResponse.CalendarDashboard? = null

    private var analysisButton: Spinner? = null
    private var calendarView: MaterialCalendarView? = null
    private var unitButtonsView: View? = null
    private var unitButton: ToggleButton? = null
    private var figureButton: ToggleButton? = null
    private var table: TableLayout? = null
    /**
     * Fallback spinner entries built from CalendarAnal with the same value as kpi and label;
     * refreshSpinner replaces them with the server's analysis list when one is present.
     */
    private var analysisItems: List<Analysis> = CalendarAnal.values()
        .map { Analysis(it.value, it.value) }
    /**
     * Maps each kpi to its spinner position and must be rebuilt whenever analysisItems changes;
     * with duplicate kpis, toMap keeps the last index.
     */
    private var analysisItemsPos: Map<String, Int> = analysisItems.mapIndexed { i, a -> a.kpi to i }.toMap()
    /**
     * Set just before refreshSpinner selects a position in code; SpinnerListener takes the next
     * callback as that selection and clears the flag.
     */
    private var isCodingSelection: Boolean = false

    private var calView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // session and firebaseAnalytics are lateinit, so they are set here before any listener or
        // loader callback reads them.
        session = Session(activity!!.applicationContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
        registerScreenView(this, ScreenNames.CALENDAR, firebaseAnalytics)
        val view = CalendarMaterialUI<CalendarFragmentMaterial>().createView(AnkoContext.create(this.context!!, this))

        // view ids assigned in CalendarMaterialUI
        analysisButton = view.findViewById(CalendarMaterialUI.cv_analysis)
        unitButtonsView = view.findViewById(CalendarMaterialUI.cv_units)
        unitButton = view.findViewById(CalendarMaterialUI.cv_button_unit)
        figureButton = view.findViewById(CalendarMaterialUI.cv_button_figure)
        calendarView = view.findViewById(CalendarMaterialUI.cv)
        calView = view.findViewById(CalendarMaterialUI.cal)
        table = view.findViewById(CalendarMaterialUI.cv_legend)

        setupReloadButton(view)

        val windham = isWindham(context!!)
        // Windham hides the footer view; for other hotels, the footer button switches
        // the main activity to the opportunity list.
        if (windham) {
            view.findViewById<View>(CalendarMaterialUI.footer)?.visibility = View.GONE
        } else {
            view.findViewById<ImageButton>(CalendarMaterialUI.button)?.setOnClickListener({
                session.frag = Frag.OPP_LIST
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, EzrmsMainActivity::class.java))
            })
        }
        // Tapping a day leads to recommendations only when the hotel has them and isWindham is
        // false: the date, target fragment and cameFromBestCal flag go into Session before the
        // main activity restarts. Otherwise the selection is cleared so the tapped day does not
        // stay highlighted.
        calendarView?.setOnDateChangedListener { _, date, _ ->
            if (session.hotelRecosAvailable() && !windham) {
                session.setSelectedDate(date.toDateTime())
                session.frag = Frag.RECOS
                session.cameFromBestCal = true
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, EzrmsMainActivity::class.java))
            } else {
                calendarView?.clearSelection()
            }
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initLoader reuses a loader already registered under this id, so a recreated fragment
        // receives the existing result instead of starting a new load.
        loaderManager.initLoader(R.id.calendar_loader, savedInstanceState, this)
        // The tooltip is skipped for Windham, matching the day-tap navigation that is disabled
        // there.
        if (!isWindham(context!!)) showTooltip(session, calendarView, TooltipId.CAL_TORECOS, Gravity.BOTTOM)
    }

    /**
     * Runs before CalendarLoader is built, so a selected date earlier than the hotel's today is
     * moved up to today; a later date is left as it is.
     */
    override fun createLoader(): AsyncTaskLoader<Pair<ConnectResult, ServerResponse.CalendarDashboard?>> {
        val localDate = session.getSelectedDate()
        val todayDate = session.hotelToday
        if (localDate.isBefore(todayDate)) {
            session.setSelectedDate(todayDate)
        }
        return CalendarLoader(activity!!)
    }

    /**
     * Removing the decorators and invalidating them clears the old colors and values from the day
     * cells when the loader is reset.
     */
    override fun onReset() {
        calendarView?.removeDecorators()
        calendarView?.invalidateDecorators()
    }

    override fun onOK(value: ServerResponse.CalendarDashboard?) {
        // The hotel is updated before hotelToday is read for the first-load setup below.
        session.updateHotel(value?.hotel)
        if (!initSnapshot) {
            val todayDate = session.hotelToday
            // Days before the hotel's today become unreachable in the calendar.
            calendarView?.state()?.edit()?.setMinimumDate(todayDate.toCalendarDay())?.commit()
            if (todayDate.isAfter(session.getSelectedDate())) {
                session.clearSelectedDate()
            }
            calendarView?.setCurrentDate(session.getSelectedDate().toCalendarDay())
            // Listeners are attached only after setCurrentDate, so that first move to the selected
            // month cannot reach the month-change listener, which would restart the loader.
            addListeners()
            initSnapshot = true
        }

        serverValues = value
        val kpis = value?.data?.kpis
        if (kpis != null && kpis.isNotEmpty()) {
            // The first KPI in the response, the one refreshCalendar shows, becomes the selected
            // KPI, so the spinner and button analytics follow what the server returned.
            session.selectedCalendarKpi = kpis[0].kpi
        }
        refreshHeader()
        refreshCalendar()
        // The calendar stays hidden from refreshView until data has been applied here.
        calView?.visibility = View.VISIBLE
    }

    override fun showContent() {
        modifyLoadingPanel(view, View.GONE)
    }

    /**
     * Hides the calendar, shows the loading panel and restarts the loader with the fragment
     * arguments, dropping the old result; month paging and the spinner both come through here.
     */
    override fun refreshView() {
        calView?.visibility = View.GONE
        modifyLoadingPanel(view, View.VISIBLE)

        loaderManager.restartLoader(R.id.calendar_loader, arguments, this)
    }

    private fun addListeners() {
        val todayDate = session.hotelToday
        calendarView?.setOnTitleClickListener {
            val datePicker = DatePickerFragment()
            datePicker.arguments = buildArgsToDatePicker(todayDate, true)
            datePicker.show(activity!!.supportFragmentManager, tag)
        }
        calendarView?.setOnMonthChangedListener { _, date ->
            Log.d(javaClass.simpleName, "onMonthChanged $date")
            val value = date.toDateTime()
            // Paging stores the first day of the shown month; for example, paging back to the
            // current month when today is the 17th stores the 1st, and createLoader then moves it
            // up to the 17th.
            session.setSelectedDate(value.withDayOfMonth(1))
            refreshView()
        }
        analysisButton?.onItemSelectedListener = SpinnerListener(this)

        // Clicking the active toggle only flips its checked state, and it is left unchecked. When
        // the unit row is shown, refreshCalendar reaches refreshButtons, which sets both buttons'
        // checked state and look from cVUsePercentage. The analytics name depends on whether the
        // selected KPI contains "FCST".
        unitButton?.setOnClickListener(View.OnClickListener {
            if (!session.cVUsePercentage) {
                session.cVUsePercentage = true
                val bName = if (session.selectedCalendarKpi.contains("FCST")) ButtonNames.CALENDAR_OCC_FCST_PERC
                else ButtonNames.CALENDAR_OCC_OTB_PERC
                registerButtonPress(it.context, bName, firebaseAnalytics)
            } else {
                unitButton?.setChecked(false)
            }
            refreshCalendar()
        })
        figureButton?.setOnClickListener(View.OnClickListener {
            if (session.cVUsePercentage) {
                session.cVUsePercentage = false
                val bName = if (session.selectedCalendarKpi.contains("FCST")) ButtonNames.CALENDAR_OCC_FCST_VAL
                else ButtonNames.CALENDAR_OCC_OTB_VAL
                registerButtonPress(it.context, bName, firebaseAnalytics)
            } else {
                figureButton?.setChecked(false)
            }
            refreshCalendar()
        })
    }

    private fun refreshHeader() {
        refreshTitle()
        refreshSpinner()
        refreshButtons()
    }

    private fun refreshButtons() {
        // Percentage mode fills the left unit button and leaves the right figure button outlined;
        // value mode does the opposite.
        if (session.cVUsePercentage) {
            swapButtons(unitButton, R.drawable.button_left_border_fill, figureButton, R.drawable.button_right_border)
        } else {
            swapButtons(figureButton, R.drawable.button_right_border_fill, unitButton, R.drawable.button_left_border)
        }
    }

    /**
     * Rebuilds the adapter on every call and selects the stored KPI, falling back to position 0
     * when the KPI is missing from the current list.
     */
    private fun refreshSpinner() {
        val selected = session.selectedCalendarKpi
        val serverAnalysis = serverValues?.analysis
        if (serverAnalysis != null) {
            analysisItems = serverAnalysis
            analysisItemsPos = analysisItems.mapIndexed { i, a -> a.kpi to i }.toMap()
        }
        Log.d(TAG, "refreshSpinner: ${analysisItems.map { it.kpi }}")
        val analyses = analysisItems.map { it.label }

        val adapter = object : ArrayAdapter<String>(context!!, R.layout.spinner_item, analyses) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The collapsed spinner shows the label with an expand icon at its end.
                val view = super.getView(position, convertView, parent) as TextView
                view.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    this@CalendarFragmentMaterial.resources.getDrawable(R.drawable.ic_expand_more,
                        activity!!.theme), null)
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // super.getView is ArrayAdapter's own version, so dropdown rows get the plain item
                // layout with 6dp padding and no expand icon.
                val view: View = super.getView(position, convertView, parent!!)
                val padding = context.dip(6)
                view.setPadding(padding, padding, padding, padding)
                return view
            }
        }
        analysisButton?.setAdapter(adapter)

        Log.d(TAG, "refreshSpinner set selection: $selected")
        isCodingSelection = true
        val index = analysisItemsPos[selected]
        // Animation is off for this selection, and the flag set above makes SpinnerListener treat
        // it as a selection made in code.
        analysisButton?.setSelection(index ?: 0, false)
    }

    private fun swapButtons(turnOn: ToggleButton?, @DrawableRes onDrawable: Int, turnOff: ToggleButton?,
                            @DrawableRes offDrawable: Int) {

        turnOff?.isChecked = false
        turnOn?.isChecked = true

        // Falls back to the fragment's context when turnOn is null.
        val context = turnOn?.context ?: context!!
        val clickable = getColor(context, R.color.colorClickable)
        val toggledText = getColor(context, R.color.soho_xi_white)

        turnOn?.setTextColor(toggledText)
        turnOn?.background = activity?.getDrawable(onDrawable)

        turnOff?.setTextColor(clickable)
        turnOff?.background = activity?.getDrawable(offDrawable)
    }

    private fun updateUnitButtons(hasUnits: Boolean) {
        // The percentage/figure row is only shown when the KPI has more than one calendar variant.
        unitButtonsView?.visibility = if (hasUnits) View.VISIBLE else View.GONE
        if (hasUnits) refreshButtons()
    }

    /**
     * Only the first KPI is drawn. Its calendar list picks variant 0 when it has one entry or
     * percentage mode is on, and variant 1 otherwise: with two entries and cVUsePercentage false,
     * index 1 is used. With no KPIs, start stays 0 and empty lists clear the day decorations and
     * legend, while the unit row keeps its previous visibility.
     */
    private fun refreshCalendar() {
        var start = 0
        var kpiVals: List<EzCalendarDay>? = emptyList()
        var legVals: List<EzCalendarLegend>? = emptyList()
        val kpis = serverValues?.data?.kpis
        if (kpis != null && kpis.isNotEmpty()) {
            val calendar = kpis[0].calendar
            val hasUnits = calendar != null && calendar.size > 1
            updateUnitButtons(hasUnits)
            if (calendar != null) {
                val validCalendar = calendar[if (!hasUnits || session.cVUsePercentage) 0 else 1]
                start = validCalendar.start.dayID
                kpiVals = validCalendar.days
                legVals = validCalendar.legend
            }
        }
        feedValuesToCalendar(start, kpiVals)
        refreshLegend(legVals)
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a color string it does not recognise.
     */
    private fun createTextView(row: TableRow, value: String, textSize: Float, stringColor: String): TextView {
        val textView = TextView(row.context, null, R.style.AppTheme, R.style.AppTheme)
        textView.textSize = textSize
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.text = value
        textView.setBackgroundColor(Color.parseColor(stringColor))
        return textView
    }

    /**
     * Clears the legend, then adds one row with one colored cell per entry, in the order the
     * server returned them.
     */
    private fun refreshLegend(values: List<EzCalendarLegend>?) {
        table?.removeAllViewsInLayout()
        if (values == null || values.isEmpty()) return

        val row = TableRow(table?.context)
        values.forEach { leg ->
            row.addView(createTextView(row, leg.value, 16.0f, leg.fixedColor))
        }
        table?.addView(row)
    }

    private fun feedValuesToCalendar(firstDay: Int, dayKpis: List<EzCalendarDay>?) {
        Log.d(TAG, "Calendar day 1: ${firstDay.fromEzDate().toString("d MMM yyyy")}" +
                " calendar size:${dayKpis?.size}")

        val values = HashMap<Int, EzCalendarDay>()
        // Entry i is keyed by firstDay + i, treating the list as consecutive days: with firstDay N
        // and three entries the keys are N, N+1 and N+2.
        dayKpis?.forEachIndexed { i, ezCalendarDay -> values.put(i + firstDay, ezCalendarDay) }
        refreshData(values)
    }

    /**
     * Days are grouped by color, giving one ColorDecorator per distinct color plus one
     * DayValDecorator per day; for example, 30 days in 3 colors make 3 color decorators and 30
     * value decorators.
     */
    private fun refreshData(valMap: Map<Int, EzCalendarDay>) {
        calendarView?.removeDecorators()
        calendarView?.addDecorators(
            valMap.entries.map { it.key to it.value.fixedColor }.groupBy { it.second }
                .map { ColorDecorator(it.key, it.value.toMap()) })
        valMap.forEach { calendarView?.addDecorator(DayValDecorator(it.key, it.value.value, toDip(12f))) }
        // Each cell gets its day number, a line break and a space, so the cell text has a second
        // line under the number.
        calendarView?.setDayFormatter {
            it.toDateTime().toString("d") + "\n "
        }
    }

    /**
     * Nested class holding the fragment, whose private members Kotlin lets it read. A user
     * selection stores the KPI, logs a button press and reloads; a selection made in code only
     * clears isCodingSelection.
     */
    class SpinnerListener(private val cal: CalendarFragmentMaterial) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(p0: AdapterView<*>?, v: View?, position: Int, id: Long) {
            if (!cal.isCodingSelection) {
                // Ignore the selection set in code by refreshSpinner
                val selected = cal.analysisItems[position].kpi
                cal.session.selectedCalendarKpi = selected
                Log.d(javaClass.simpleName, "selecting analysis: $selected")
                cal.activity?.let { registerButtonPress(it, "Calendar $selected", cal.firebaseAnalytics) }
                cal.refreshView()
            } else {
                cal.isCodingSelection = false
            }
        }

        override fun onNothingSelected(p0: AdapterView<*>?) {
        }
    }

    /**
     * valMap keys are the day IDs painted with colorStr; its values are not read. The color string
     * is parsed on each decorate call.
     */
    private class ColorDecorator constructor(
        private val colorStr: String,
        private val valMap: Map<Int, String>
    ) : DayViewDecorator {

        override fun shouldDecorate(day: CalendarDay): Boolean {
            val date = day.toDateTime()
                .toEzDateID()
            return valMap.containsKey(date)
        }

        override fun decorate(view: DayViewFacade) {
            val color = Color.parseColor(colorStr)
            // drawColor fills the whole canvas clip, not just the span's left to right bounds.
            view.addSpan(LineBackgroundSpan { canvas, paint, left, right, top, baseLine,
                                              bottom, charSeq, start, end, lineNum ->
                canvas.drawColor(color)
            })
        }
    }

    /**
     * Matches exactly one day, whose value text is drawn by ValueSpan.
     */
    private class DayValDecorator constructor(
        private val ezDateId: Int,
        private val value: String,
        private val pixelSize: Float
    ) : DayViewDecorator {

        override fun shouldDecorate(day: CalendarDay): Boolean {
            val date = day.toDateTime().toEzDateID()
            return date == ezDateId
        }

        override fun decorate(view: DayViewFacade) {
            view.addSpan(ValueSpan(Color.BLACK, value, pixelSize))
        }
    }

    /**
     * Draws the value centered horizontally with its baseline at the line's bottom, changing the
     * paint's color and text size only for this draw and restoring both afterwards.
     * Color.TRANSPARENT keeps the paint color, and an empty value keeps the text size.
     */
    private class ValueSpan constructor(private val color: Int,
                                        private val value: String,
                                        private val pixelSize: Float) : LineBackgroundSpan {
        override fun drawBackground(canvas: Canvas?, paint: Paint?, left: Int, right: Int, top: Int,
                                    baseline: Int, bottom: Int, text: CharSequence?, start: Int,
                                    end: Int, lineNumber: Int) {
            val origColor = paint?.color
            val origTextSize = paint?.textSize
            if (color != Color.TRANSPARENT) {
                paint?.color = color
            }
            if (value.isNotEmpty()) {
                paint?.textSize = pixelSize
            }

            val rect = Rect()
            paint?.getTextBounds(value, 0, value.length, rect)
            // For example, left 0, right 100 and a text width of 20 put the text start at 40.
            val startPoint = (left + right) / 2f - rect.width() / 2f

            canvas?.drawText(value, startPoint, bottom.toFloat(), paint)

            paint?.textSize = origTextSize!!
            paint?.color = origColor!!
        }
    }
}
