/*
 * Shows KPI data for a date period kept in Session. Views come from KpisUI. A KpisPeriodLoader,
 * started in onActivityCreated, fetches data for the session's selected date and end date. A
 * successful result in onOK fills KpisAdapter, refreshes the header and tooltips, and shows the
 * more-KPIs button. showContent hides the loading panel and shows any stored session error. The
 * arrow buttons write the moved dates into Session and then restart EzrmsMainActivity instead of
 * reloading in place.
 */
package com.branerix.ezrms.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.loader.content.AsyncTaskLoader
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.adapter.KpisAdapter
import com.branerix.ezrms.anko.KpisUI
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.loader.KpisPeriodLoader
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.prefs.TooltipId
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.buildArgsToDatePicker
import com.branerix.ezrms.utils.getDateRepresentation
import com.branerix.ezrms.utils.isFullMonth
import com.branerix.ezrms.utils.modifyLoadingPanel
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.showTooltip
import com.branerix.ezrms.utils.showTopSnackBar
import kotlin.Pair
import org.jetbrains.anko.AnkoContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class KpisFragment : AbsFragmentLoader<ServerResponse.Kpis>() {

    /**
     * Set after the first successful load so evaluateActions wires its listeners only once.
     */
    private var initSnapshot = false

    /**
     * Lower bound of the period at UTC midnight; passed to the date picker, and refreshDate
     * compares the selected date with it to disable the left arrow.
     */
    private val minDate = DateTime(2000, 1, 1, 0, 0, DateTimeZone.UTC)

    private var rightDate: View? = null

    private var leftDate: View? = null

    private var dateButton: TextView? = null

    private var moreKpis: FloatingActionButton? = null

    private var lineView: View? = null

    /**
     * Upper bound; refreshDate disables the right arrow only when the selected date equals it
     * exactly, and Joda equality also checks instant and zone.
     */
    private val maxDate = DateTime(2039, 12, 31, 0, 0, DateTimeZone.UTC)

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var session: Session

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Set here because createLoader, which runs later from onActivityCreated, reads the
        // session; activity!! throws if the fragment is not attached.
        session = Session(activity!!.applicationContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
        val viewRoot = KpisUI<KpisFragment>().createView(AnkoContext.create(context!!, this))
        // These ids are the ones KpisUI assigns; kpi_button_date is also looked up again in
        // refreshDate.
        mRv = viewRoot.findViewById(KpisUI.rv)
        dateButton = viewRoot.findViewById(KpisUI.kpi_button_date)
        moreKpis = viewRoot.findViewById(KpisUI.kpi_more)
        lineView = viewRoot.findViewById(KpisUI.for_hotel_name_tooltip)
        leftDate = viewRoot.findViewById(KpisUI.left_date)
        rightDate = viewRoot.findViewById(KpisUI.right_date)

        setupReloadButton(viewRoot)
        addDateListener()

        registerScreenView(this, ScreenNames.KPI, firebaseAnalytics)
        return viewRoot
    }

    private var mRv: RecyclerView? = null

    private var mKpiAdapter: KpisAdapter? = null

    // Shifts the period by whole months when a full month is shown, otherwise by single days
    private fun moveDate(direction: Int) {
        val startDate = session.getSelectedDate()
        val endDate = session.endDate

        // Example: 1–31 Mar moved by -1 gives 1 Feb as the start, and withMaximumValue makes the
        // end the last day of February.
        if (isFullMonth(startDate, endDate)) {
            val date = startDate.plusMonths(direction)
            session.setSelectedDate(date)
            session.endDate = date.dayOfMonth().withMaximumValue()
        } else {
            // Otherwise the range collapses to one day: going back steps from the start, going
            // forward from the end, so 3–7 Mar becomes 2 Mar on the left arrow or 8 Mar on the
            // right.
            val d = if (direction < 0) startDate.plusDays(direction) else endDate.plusDays(
                direction
            )
            session.setSelectedDate(d)
            session.endDate = d
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mKpiAdapter = KpisAdapter()
        mRv?.adapter = mKpiAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view.modifyLoadingPanel(View.VISIBLE)
        setHasOptionsMenu(false)
        // If a loader with this id already exists, LoaderManager reuses it and its result instead
        // of calling createLoader again.
        loaderManager.initLoader(R.id.kpi_loader, savedInstanceState, this)
    }

    /**
     * The period is read when the loader is created, so later Session changes don't reach a loader
     * that already exists.
     */
    override fun createLoader(): AsyncTaskLoader<Pair<ConnectResult, ServerResponse.Kpis?>> {
        return KpisPeriodLoader(
            context!!, session.getSelectedDate(),
            session.endDate
        )
    }

    override fun onOK(value: ServerResponse.Kpis?) {
        session.updateHotel(value?.hotel)
        mKpiAdapter?.setData(value)
        evaluateActions()
        refreshHeader()
        showTooltip(session, dateButton, TooltipId.KPI_DATE)
        showTooltip(session, lineView, TooltipId.KPI_HOTEL)
        mKpiAdapter?.notifyDataSetChanged()
        moreKpis?.visibility = View.VISIBLE
    }

    private fun evaluateActions() {
        if (!initSnapshot) {
            // setOnClickListener replaces the listeners set in onCreateView, so calling
            // addDateListener again doesn't stack handlers.
            addDateListener()
            moreKpis?.setOnClickListener {
                PrefFragment().show(activity!!.supportFragmentManager, tag)
            }
            initSnapshot = true
        }
    }

    /**
     * Drops the adapter's data when the loader is reset so the list keeps no stale result.
     */
    override fun onReset() {
        mKpiAdapter?.clear()
    }

    override fun showContent() {
        refreshHeader()
        refreshButtons()
        view.modifyLoadingPanel(View.GONE)
        // -1 means no pending error; clearing it after the snackbar keeps the same error from
        // showing again on the next showContent.
        session.error.takeIf { it != -1 }?.let {
            showTopSnackBar(this, it, SnackType.ERROR)
            session.clearError()
        }
    }

    private fun addDateListener() {
        dateButton?.setOnClickListener {
            DateRangePickerFragment().apply {
                arguments = buildArgsToDatePicker(minDate, false)
            }.show(activity!!.supportFragmentManager, tag)
        }
        leftDate?.setOnClickListener {
            moveDate(-1)
            // Finishing and restarting the activity makes the screen load again for the period
            // moveDate just saved.
            activity?.finishAndRemoveTask()
            startActivity(Intent(activity, EzrmsMainActivity::class.java))
        }
        rightDate?.setOnClickListener {
            moveDate(1)
            activity?.finishAndRemoveTask()
            startActivity(Intent(activity, EzrmsMainActivity::class.java))
        }
    }

    private fun refreshButtons() {
        refreshDate()
    }

    private fun refreshDate() {
        view?.findViewById<TextView>(KpisUI.kpi_button_date)?.text =
            getDateRepresentation(session.getSelectedDate(), session.endDate)
        val dateSelected = session.getSelectedDate()

        // A selected date equal to maxDate disables the right arrow and one equal to minDate
        // disables the left; any other date changes neither arrow, and 0.15 alpha dims the
        // disabled one.
        if (dateSelected == maxDate) {
            rightDate?.isEnabled = false
            rightDate?.alpha = 0.15f
        } else if (dateSelected == minDate) {
            leftDate?.isEnabled = false
            leftDate?.alpha = 0.15f
        }
    }

    private fun refreshHeader() {
        refreshTitle()
        refreshDate()
    }

    override fun refreshView() {
        // Reloads the same way as the arrow handlers, by finishing this task and starting
        // EzrmsMainActivity, not by restarting the loader.
        activity?.finishAndRemoveTask()
        startActivity(Intent(activity, EzrmsMainActivity::class.java))
    }
}
