/*
 * Shows opportunities for the session's selected hotel and date, with a period selector, an
 * analysis spinner and a child fragment holding the list itself. onCreateView builds the view,
 * moves a past selected date up to the hotel's today, wires the calendar, date and expand buttons,
 * and subscribes refresh to the view model's data. Every period click and every spinner selection
 * stores its choice in Session, then calls replaceInnerFrag to swap in a new OppListPeriodFragment
 * and reset the expand icon. refresh runs on each data value: it updates the title and date, loads
 * the spinner on success and shows an error bar otherwise.
 */
package com.branerix.ezrms.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.adapter.OppListPeriodAdapter
import com.branerix.ezrms.anko.OppListUI
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.model.OpportunitiesViewModel
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.prefs.TooltipId
import com.branerix.ezrms.utils.ButtonNames
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.buildArgsToDatePicker
import com.branerix.ezrms.utils.createSegmentedButton
import com.branerix.ezrms.utils.getScreenWidth
import com.branerix.ezrms.utils.modifyLoadingPanel
import com.branerix.ezrms.utils.registerButtonPress
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.showTooltip
import com.branerix.ezrms.utils.showTopSnackBar
import info.hoang8f.android.segmented.SegmentedGroup
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip

class OppListFragment: Fragment() {
    /**
     * Created in onCreateView and scoped to this fragment; its data delivers a pair of connect
     * result and optional opportunities payload.
     */
    private var oppViewModel: OpportunitiesViewModel? = null
    var rootView: View? = null
    /**
     * Holds the period buttons in the order 30D, 60D, 90D, 365D, so a button's index equals the
     * stored period selection.
     */
    private val periodButtons: ArrayList<RadioButton> = ArrayList()
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var session: Session
    /**
     * The newest inner fragment made by replaceInnerFrag; the expand button reads its list
     * adapter.
     */
    private var periodFragment: OppListPeriodFragment? = null
    private var isCodingSelection = false
    private var analysisButton: Spinner? = null
    private var selectorLayout: LinearLayout? = null
    private var expButton: ImageButton? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Session and analytics are set up first because the listeners and registerScreenView
        // below use them.
        session = Session(activity!!.applicationContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
        rootView = OppListUI<OppListFragment>().createView(AnkoContext.create(context!!, this))
        val hotelToday = session.hotelToday
        // Only a date before the hotel's today is changed; today or a later date is kept as
        // stored.
        if (session.getSelectedDate().isBefore(hotelToday)) {
            session.setSelectedDate(hotelToday)
        }
        oppViewModel = ViewModelProviders.of(this).get(OpportunitiesViewModel::class.java)
        // Observing with viewLifecycleOwner ties the subscription to this view, so a rebuilt view
        // does not leave an older observer still calling refresh.
        oppViewModel?.data?.observe(viewLifecycleOwner, Observer(this::refresh))
        analysisButton = rootView?.findViewById(OppListUI.opp_analysis)
        selectorLayout = rootView?.findViewById(OppListUI.periodSelector)
        // Building the selector clicks the stored period button, which already runs
        // replaceInnerFrag once during view creation.
        makePeriodSelector(selectorLayout)
        val calendarButton = rootView?.findViewById<ImageButton>(OppListUI.button)
        // Stores OPP_CAL in the session, finishes the current task and starts the main activity
        // again.
        calendarButton?.setOnClickListener{
            session.frag = Frag.OPP_CAL
            activity?.finishAndRemoveTask()
            val i = Intent(activity, EzrmsMainActivity::class.java)
            startActivity(i)
        }

        val datePicker = rootView?.findViewById<TextView>(OppListUI.opp_date)
        datePicker?.setOnClickListener{
            val datePickerFragment = DatePickerFragment()
            // The picker's arguments are built from the hotel's today, not from the selected date.
            datePickerFragment.arguments = buildArgsToDatePicker(session.hotelToday, false)
            datePickerFragment.show(activity?.supportFragmentManager!!, tag)
        }
        expButton = rootView?.findViewById(OppListUI.opp_expand)
        expButton?.setOnClickListener {
            // The flag lives on the adapter itself, so the toggle flips it there and redraws every
            // row; a tap while the adapter is still null does nothing.
            val ad = periodFragment?.recyclerView?.adapter
            if (ad != null) {
                val adapter = ad as OppListPeriodAdapter
                adapter.expandAll = !adapter.expandAll
                refreshExpandButton(adapter.expandAll)
                adapter.notifyDataSetChanged()
            }
        }


        // The loading panel is hidden right away; fetched data arrives later through refresh.
        modifyLoadingPanel(rootView, View.GONE)
        registerScreenView(this, ScreenNames.BEST_OPPORTUNITIES, firebaseAnalytics)
        return rootView
    }

    /**
     * false shows the expand-all icon and true the collapse-all icon, so the icon names what the
     * next tap will do.
     */
    private fun refreshExpandButton(expandAll: Boolean) {
        if (!expandAll) {
            expButton?.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_all, null))
        } else {
            expButton?.setImageDrawable(resources.getDrawable(R.drawable.ic_colapse_all, null))
        }
    }

    /**
     * Rebuilds the spinner adapter from the payload's analysis names on each successful refresh.
     */
    private fun refreshSpinner(oppData: ServerResponse.Opportunities) {
        val adapter: ArrayAdapter<String> = object: ArrayAdapter<String>(activity!!, R.layout.spinner_item, oppData.analysis) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent) as TextView
                // The closed spinner shows its text with an arrow drawable at its end.
                v.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_expand_more, activity?.theme), null)
                return v
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Calls ArrayAdapter's own getView rather than the override above, so drop-down
                // rows get no arrow, only 6dp of padding on each side.
                val view: View = super.getView(position, convertView, parent)
                val padding = context.dip(6)
                view.setPadding(padding, padding, padding, padding)
                return view
            }
        }
        analysisButton?.adapter = adapter
        isCodingSelection = true
        // A negative analysisSelected leaves the selection as the new adapter sets it.
        if (oppData.analysisSelected >= 0) {
            analysisButton?.setSelection(oppData.analysisSelected, true)
        }
        analysisButton?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The name is read again from the view model at selection time, falling back to an
                // empty string when no data is loaded.
                val an = oppViewModel?.data?.value?.second?.analysis?.get(position) ?: ""
                // The chosen name is stored in the session before the inner fragment is replaced.
                session.selectedOppAnal = an
                activity?.apply {
                      registerButtonPress(this, "Best Opp $an", firebaseAnalytics)
                }
                replaceInnerFrag()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    private fun refreshTitle() {
        (activity as EzrmsMainActivity?)?.updateAppBar(session.selectedHotelName, session.selectedHotelStatus)
    }

    private fun refreshDate() {
        val date = session.getSelectedDate()
        view?.findViewById<TextView>(OppListUI.opp_date)?.text = date.toString("d MMM yyyy")
    }

    private fun makePeriodSelector(selector: LinearLayout?) {
        // A view built again for this fragment gets new buttons, as the old ones sit in the old
        // group.
        periodButtons.clear()
        // The group is built in code and added to selector only after all its buttons are in it.
        val group = SegmentedGroup(selector?.context)
        group.orientation = LinearLayout.HORIZONTAL
        group.setTintColor(resources.getColor(R.color.soho_xi_graphite_5),
            resources.getColor(R.color.soho_xi_white))
        // Each button gets a fifth of the screen width, so the four buttons together take four
        // fifths of it.
        val w = getScreenWidth()/5
        periodButtons.add(createSegmentedButton(this, group.context, "30D", R.id.p30, w))
        periodButtons.add(createSegmentedButton(this, group.context, "60D", R.id.p60, w))
        periodButtons.add(createSegmentedButton(this, group.context, "90D", R.id.p90, w))
        periodButtons.add(createSegmentedButton(this, group.context, "365D", R.id.p365, w))

        for (button in periodButtons) {
            button.setOnClickListener {
                when (button.id) {
                    R.id.p30 -> {
                        // Period values 0..3 follow the order the buttons were added to
                        // periodButtons, which the performClick lookup depends on.
                        session.oppListPeriodSelection = 0
                        context?.apply{registerButtonPress(this, ButtonNames.BEST_OPP_30D, firebaseAnalytics)}
                    }
                    R.id.p60 -> {
                        session.oppListPeriodSelection = 1
                        context?.apply{registerButtonPress(this, ButtonNames.BEST_OPP_60D, firebaseAnalytics)}
                    }
                    R.id.p90 -> {
                        session.oppListPeriodSelection = 2
                        context?.apply{registerButtonPress(this, ButtonNames.BEST_OPP_90D, firebaseAnalytics)}
                    }
                    R.id.p365 -> {
                        session.oppListPeriodSelection = 3
                        context?.apply{registerButtonPress(this, ButtonNames.BEST_OPP_365D, firebaseAnalytics)}
                    }
                    else -> {
                        session.oppListPeriodSelection = 0
                        context?.apply{registerButtonPress(this, ButtonNames.BEST_OPP_30D, firebaseAnalytics)}
                    }
                }
                replaceInnerFrag()
            }
            group.addView(button)
        }
        // Called once all buttons are added, so the group styles them together.
        group.updateBackground()
        // Clicking the stored index restores the previous choice and runs its listener; the stored
        // selection must lie in 0..3 for this lookup to hit a button.
        periodButtons[session.oppListPeriodSelection].performClick()
        selector?.addView(group)
    }

    /**
     * Each call builds a fresh inner fragment. periodFragment is updated before the commit runs, so
     * its list adapter can still be null for a while; the expand button checks for that.
     */
    internal fun replaceInnerFrag() {
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        val f = OppListPeriodFragment()
        transaction?.replace(OppListUI.opp_frag, f)
        periodFragment = f
        transaction?.commit()
        // The icon is reset to expand-all for each new inner fragment.
        refreshExpandButton(false)
    }

    /**
     * Called by the LiveData for each value; the title and date are refreshed even when the fetch
     * failed.
     */
    private fun refresh(response: Pair<ConnectResult, ServerResponse.Opportunities?>?) {
        refreshTitle()
        refreshDate()
        when (response?.first) {
            ConnectResult.OK -> {
                // updateHotel is called on every OK result, with a null hotel when the payload is
                // null.
                session.updateHotel(response.second?.hotel)
                if (response.second != null) {
                    refreshSpinner(response.second!!)
                }
                showTooltip(session, view?.findViewById<TextView>(OppListUI.opp_date), TooltipId.OPP_FROMDATE)
                // Safe to call first() because LiveData only delivers once the view lifecycle has
                // started, after makePeriodSelector has filled periodButtons.
                showTooltip(session, periodButtons.first(), TooltipId.OPP_HORIZON, 48)
                showTooltip(session, view?.findViewById<ImageButton>(OppListUI.opp_expand), TooltipId.OPP_EXPAND)
            }
            else -> {
                // A null response or any result other than OK logs the result name, or a fixed
                // text when it is null, and shows a connection error bar.
                Log.d(this.javaClass.simpleName, response?.first?.name?:"Empty response!")
                showTopSnackBar(this, R.string.error_unable_to_connect, SnackType.ERROR)
            }
        }
    }
}
