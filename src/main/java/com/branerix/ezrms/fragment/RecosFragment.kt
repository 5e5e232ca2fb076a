/*
 * Runs a week-based recommendations calendar. It builds its view from RecosUI, sets up the
 * MaterialCalendarView from dates held in Session, and swaps a fresh RecosPeriodFragment into the
 * inner container when the selected day changes. Paging the calendar stores a new recommendations
 * start and updates the week title, or restarts EzrmsMainActivity when loaded occupancy data lacks
 * the needed days. Each OccupancyViewModel emission redraws the day decorators, and a null result
 * sends the user to the KPI screen with an error. Session is the shared state read and written by
 * every listener here.
 */
package com.branerix.ezrms.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.anko.RecosUI
import com.branerix.ezrms.model.OccupancyViewModel
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.prefs.TooltipId
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.setUpInfoIconAndDialogTooltip
import com.branerix.ezrms.utils.showDialogTooltip
import com.branerix.ezrms.utils.showTopSnackBar
import com.branerix.ezrms.utils.toCalendarDay
import com.branerix.ezrms.utils.toDateTime
import com.branerix.ezrms.utils.toEzDateID
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.format.DayFormatter

import org.jetbrains.anko.AnkoContext
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

class RecosFragment : Fragment() {

    private lateinit var session: Session
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Assigned only after the calendar listeners are registered, so a month change fired before
     * that finds no occupancy list and simply refreshes the week title.
     */
    private var viewModel: OccupancyViewModel? = null

    private var calendarTitle: TextView? = null
    private var calendarView: MaterialCalendarView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here because onCreateView reads it right away; as a lateinit it would throw if
        // touched before onCreate.
        session = Session(activity!!.applicationContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = RecosUI<RecosFragment>().createView(AnkoContext.create(context!!, this))
        calendarTitle = view.findViewById(RecosUI.calendar_title)
        setUpInfoIconAndDialogTooltip(session, calendarTitle, TooltipId.RECO_CALENDAR_TITLE)

        calendarView = view.findViewById(RecosUI.recos_calendar)
        // The hotel's today is the minimum date, so earlier days cannot be picked on the calendar.
        val today = session.hotelToday
        calendarView?.state()
            ?.edit()
            ?.setMinimumDate(today.toCalendarDay())
            ?.commit()

        val selectedDate = session.getSelectedDate()
        val recosStart = session.getRecosStartOrDefault(today)

        // Clamps a stored selection that has fallen into the past, and the line below rereads it,
        // so the calendar never selects a day before its minimum.
        if (selectedDate.isBefore(today)) session.setSelectedDate(today)

        calendarView?.currentDate = recosStart.toCalendarDay()
        calendarView?.selectedDate = session.getSelectedDate().toCalendarDay()

        // The extra button is wired only when the user arrived from a best-opportunity screen, and
        // the calendar origin wins if both flags are set.
        if (session.cameFromBestCal || session.cameFromBestList)
            view.findViewById<ImageButton>(RecosUI.extra_navigation_button)?.setOnClickListener {
                if (session.cameFromBestCal) {
                    // Session is updated before the task is finished and the main activity
                    // restarted.
                    session.clearNavigationOpp()
                    session.frag = Frag.OPP_CAL
                    activity?.finishAndRemoveTask()
                    activity?.startActivityFromFragment(
                        CalendarFragmentMaterial(),
                        Intent(activity, EzrmsMainActivity::class.java),
                        0
                    )
                } else {
                    session.clearNavigationOpp()
                    session.frag = Frag.OPP_LIST
                    activity?.finishAndRemoveTask()
                    activity?.startActivityFromFragment(
                        OppListFragment(),
                        Intent(activity, EzrmsMainActivity::class.java),
                        0
                    )
                }
            }

        view.findViewById<ImageButton>(RecosUI.refresh_button)?.setOnClickListener {
            activity?.finishAndRemoveTask()
            activity?.startActivity(Intent(activity, EzrmsMainActivity::class.java))
        }
        calendarView?.setOnDateChangedListener { _: MaterialCalendarView, day: CalendarDay, _: Boolean ->
            session.setSelectedDate(day.toDateTime())
            replaceInnerFrag()
        }
        calendarView?.setOnMonthChangedListener { _, day
            ->
            Log.d(javaClass.simpleName, "onMonthChanged $day")
            val requestedResStart = day.toDateTime()
            // isAfterNow compares with the device clock, not the hotel's today. If the user pages
            // back to a week whose start has already passed, the stored start falls back to today.
            val newRecosStart = if (requestedResStart.isAfterNow) requestedResStart else today

            session.setRecosStart(newRecosStart)

            // both the last day of the week and the new start must contain recommendations,
            // otherwise the user is sent back to the main screen

            val requestedEnd = requestedResStart.withDayOfWeek(DateTimeConstants.SUNDAY)
            val occupancyList = viewModel?.data?.value?.first

            // When no data has loaded yet, the list is null and both checks pass.
            if ((occupancyList == null || occupancyList.containsKey(requestedEnd.toEzDateID())) &&
                (occupancyList == null || occupancyList.containsKey(newRecosStart.toEzDateID()))
            ) {
                refreshWeek(requestedResStart)
            } else {
                activity?.finishAndRemoveTask()
                startActivity(Intent(activity, EzrmsMainActivity::class.java))
            }
        }

        // show any last messages
        val (text, messageFlag) = session.notification
        // "N/A" means no pending message. Text with two or more newlines, such as three lines,
        // splits into more than two parts and goes to a long Toast; shorter text uses a 3000 ms
        // top snackbar.
        if (text != "N/A") {
            if (text.split("\n").size > 2)
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
            else
                showTopSnackBar(text, messageFlag, 3000)

            session.clearNotification()
        }

        // The title and inner fragment are drawn from the stored start before any view model data
        // arrives.
        refreshWeek(recosStart)
        replaceInnerFrag()

        viewModel = ViewModelProviders.of(this)
            .get(OccupancyViewModel::class.java)
        // Bound to viewLifecycleOwner, so updates stop once this view is destroyed.
        viewModel?.data?.observe(viewLifecycleOwner, Observer { refresh(it) })

        showDialogTooltip(session, context!!, TooltipId.RECO_INFO_LONG)
        showDialogTooltip(
            session, context!!, TooltipId.RECO_WARN_SAVE,
            resources.getString(R.string.warning)
        )

        registerScreenView(this, ScreenNames.RECOMMENDATIONS, firebaseAnalytics)

        return view
    }

    private fun refreshWeek(recosStart: DateTime) {
        // A Wednesday start gives "Monday date - Sunday date" of that week, each formatted as day,
        // short month and year.
        val textViewData = recosStart.withDayOfWeek(1).toString("d MMM yyyy")
            .plus(" - ").plus(recosStart.withDayOfWeek(7).toString("d MMM yyyy"))
        calendarTitle?.text = textViewData
    }

    /** replace the inner period fragment */
    private fun replaceInnerFrag() {
        // Uses the activity's fragment manager with a container id from this fragment's own view.
        activity?.supportFragmentManager?.beginTransaction()
            ?.let {
                it.replace(RecosUI.recos_day_frag, RecosPeriodFragment())
                it.commit()
            }
    }

    private fun refresh(result: Pair<Map<Int, String>?, List<String>?>?) {
        // Clears old decorators first so repeated emissions do not stack.
        calendarView?.removeDecorators()
        if (result == null) {
            session.frag = Frag.KPIS
            session.error = R.string.recos_not_available
            activity?.finishAndRemoveTask()
            startActivity(Intent(activity, EzrmsMainActivity::class.java))
        } else {
            calendarView?.setDayFormatter(DayFormatter { day ->
                day.toDateTime().toString("d") + "\n"
            })
            val first = result.first
            if (first != null) {
                // One decorator is added per date id in the map, with its string value.
                for ((ezDateId, value) in first) {
                    calendarView?.addDecorator(CalendarValueDecorator(ezDateId, value))
                }
            }
        }
    }
}
