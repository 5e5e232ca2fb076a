/*
 * Shows a list of opportunity periods built from the result held by a view model scoped to this
 * fragment. The fragment observes the view model's data for the lifetime of its view, and every
 * delivered pair goes to refresh. On OK, refresh pairs each day with its id and hands them, with
 * the KPIs and currency, to a new adapter. It then shows the calendar-navigation tooltip and hides
 * the loading panel. Any other result logs the outcome, shows an error snackbar and also hides the
 * panel.
 */
package com.branerix.ezrms.fragment

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.branerix.ezrms.R
import com.branerix.ezrms.adapter.OppListPeriodAdapter
import com.branerix.ezrms.anko.OppListPeriodUI
import com.branerix.ezrms.anko.OppListUI
import com.branerix.ezrms.data.OpportunityDay
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.model.OpportunitiesViewModel
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.prefs.TooltipId
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.modifyLoadingPanel
import com.branerix.ezrms.utils.showTooltip
import com.branerix.ezrms.utils.showTopSnackBar
import org.jetbrains.anko.AnkoContext

class OppListPeriodFragment: Fragment() {
    private var oppViewModel: OpportunitiesViewModel? = null
    var rootView: View? = null
    var recyclerView: RecyclerView? = null
    /**
     * Replaced on every OK delivery; it becomes null when an OK pair carries no payload, and then
     * the list is shown empty.
     */
    private var opportunitiesResponse: ServerResponse.Opportunities? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives a
        // recreated view but not the fragment itself.
        oppViewModel = ViewModelProviders.of(this).get(OpportunitiesViewModel::class.java)
        val oppObserver = Observer<Pair<ConnectResult, ServerResponse.Opportunities?>> { resp ->
            refresh(resp)
        }
        // LiveData delivers only while the view lifecycle is started, which comes after
        // onCreateView returns, so refresh can rely on rootView and recyclerView being set below.
        oppViewModel?.data?.observe(viewLifecycleOwner, oppObserver)
        rootView = OppListPeriodUI<OppListPeriodFragment>().createView(AnkoContext.create(context!!, this, false))
        // Anko view ids: 200 = period list, 201 = loading panel, 2107 = calendar navigation help
        recyclerView = rootView?.findViewById(OppListPeriodUI.opp_rv)
        return rootView
    }

    private fun refresh(resp: Pair<ConnectResult, ServerResponse.Opportunities?>?) {
        // Looked up once and hidden in both branches, so the panel goes away whatever the outcome.
        val loadingPanel = rootView?.findViewById<RelativeLayout>(OppListPeriodUI.root)
        when (resp?.first) {
            ConnectResult.OK -> {
                rootView?.findViewById<RecyclerView>(OppListPeriodUI.opp_rv)?.visibility = View.VISIBLE
                val periodList = ArrayList<Pair<Int, OpportunityDay>>()
                opportunitiesResponse = resp.second
                // Each day is paired with its own id; with no days the adapter gets an empty list.
                opportunitiesResponse?.days?.forEach { period -> periodList.add(Pair(period.id, period)) }
                // A fresh adapter is built on each delivery and swapped in whole, rather than
                // updating the existing one.
                val adapter = OppListPeriodAdapter()
                adapter.setData(
                    periodList,
                    opportunitiesResponse?.kpis ?: emptyList(),
                    opportunitiesResponse?.currency ?: "",
                    activity!!)
                recyclerView?.adapter = adapter

                // The anchor is searched from the top of the view hierarchy, not from this
                // fragment's own layout, because the button id belongs to OppListUI.
                showTooltip(Session(activity!!), rootView?.rootView?.findViewById<View>(OppListUI.button), TooltipId.OPP_CALNAV, Gravity.TOP)

                loadingPanel.modifyLoadingPanel(View.GONE)
            }
            else -> {
                // A null pair logs "Empty response!"; otherwise the result's enum name is logged.
                Log.d(this::class.java.simpleName, resp?.first?.name ?: "Empty response!")
                showTopSnackBar(this, R.string.error_unable_to_connect, SnackType.ERROR)
                loadingPanel.modifyLoadingPanel(View.GONE)
            }
        }
    }
}
