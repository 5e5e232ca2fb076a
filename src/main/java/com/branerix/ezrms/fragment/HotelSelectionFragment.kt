/*
 * Shows a searchable list of hotels that HotelLoader fetches, with the fragment passing itself as
 * the loader callbacks. Results reach HotelAdapter through onOK, and text typed into the
 * CustomSearchView from the options menu is sent to the adapter's filter. The view is built in
 * onCreateView and the loader starts in onActivityCreated. refreshView empties the adapter and
 * restarts the loader under the same id.
 */
package com.branerix.ezrms.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.loader.content.AsyncTaskLoader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.adapter.HotelAdapter
import com.branerix.ezrms.anko.HotelSelectionUI
import com.branerix.ezrms.data.Hotel
import com.branerix.ezrms.data.IconStatus
import com.branerix.ezrms.loader.HotelLoader
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.modifyLoadingPanel
import com.branerix.ezrms.utils.registerScreenView
import org.jetbrains.anko.AnkoContext

class HotelSelectionFragment : AbsFragmentLoader<List<Hotel>>(),
    SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var mCancelButton: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: HotelAdapter? = null
    private var mSearchView: SearchView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Must be set before registerScreenView below uses it, because the field is lateinit.
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)

        val ui = HotelSelectionUI<HotelSelectionFragment>()
        val view = ui.createView(AnkoContext.create(context!!, this, false))

        mRecyclerView = view.findViewById(HotelSelectionUI.hs_rv_hotels)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        val activity = activity!!
        mAdapter = HotelAdapter(activity)
        mRecyclerView?.adapter = mAdapter

        mCancelButton = view.findViewById(HotelSelectionUI.hs_cancel)
        // Cancel finishes the whole task, then starts EzrmsMainActivity again so the main screen
        // is rebuilt from scratch.
        mCancelButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                this@HotelSelectionFragment.activity?.run {
                    finishAndRemoveTask()
                }
                // force main activity recreation
                startActivity(Intent(this@HotelSelectionFragment.activity, EzrmsMainActivity::class.java))
            }
        })

        // Set up the Reload button shown when an error occurred
        setupReloadButton(view)

        registerScreenView(this, ScreenNames.HOTELS, firebaseAnalytics)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this, onCreateOptionsMenu never runs and mSearchView stays null, so every use of
        // mSearchView goes through a safe call.
        setHasOptionsMenu(true);
        (activity as EzrmsMainActivity).updateAppBar("", IconStatus.NONE, false)
        // initLoader keeps an existing loader with this id, so a recreated fragment gets the
        // earlier result back instead of loading again.
        loaderManager.initLoader(R.id.hotellist_loader, null, this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.hotel_search, menu)
        val searchItem = menu.getItem(0)
        // The first item of hotel_search must carry a CustomSearchView as its action view, or this
        // cast throws.
        mSearchView = (searchItem.actionView as CustomSearchView).apply { setListeners(this@HotelSelectionFragment) }
    }

    override fun onClose(): Boolean {
        // clear the search if any is pending
        if (!TextUtils.isEmpty(mSearchView?.query)) {
            // Changing the query fires onQueryTextChange, which filters with null and so shows the
            // full list again.
            mSearchView?.setQuery(null, true)
        }
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning true marks the submit as handled, so SearchView runs no default action;
        // filtering already happens on each keystroke.
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Both null and "" become null, so an empty box always asks the filter for the unfiltered
        // list.
        val query = if (TextUtils.isEmpty(newText)) null else newText
        mAdapter?.filter?.filter(query)
        return true
    }

    class CustomSearchView// constructor with parent
        (context: Context) : SearchView(context) {

        init {
            setIconifiedByDefault(true)
            setIconified(true)
        }

        override fun onActionViewCollapsed() {
            // Clearing without submitting means the next expansion starts with an empty box and no
            // extra filter call.
            setQuery("", false)
            super.onActionViewCollapsed()
        }

        fun setListeners(listener: HotelSelectionFragment) {
            setOnQueryTextListener(listener)
            setOnCloseListener(listener)
        }
    }

    override fun createLoader(): AsyncTaskLoader<Pair<ConnectResult, List<Hotel>?>> {
        return HotelLoader(activity!!)
    }

    override fun onOK(value: List<Hotel>?) {
        // the loader delivers its cached list again when the screen comes back, and setData appends
        mAdapter?.clear()
        mAdapter?.setData(value as List<Hotel>)
    }

    override fun refreshTitle() {
    }

    /**
     * The loader's data is no longer valid, so the list is emptied and redrawn blank.
     */
    override fun onReset() {
        mAdapter?.clear()
        mAdapter?.notifyDataSetChanged()
    }

    override fun refreshView() {
        mAdapter?.clear()
        mAdapter?.notifyDataSetChanged()
        // The adapter is cleared first so stale hotels are gone while the restarted loader, given
        // this fragment's arguments, fetches again.
        loaderManager.restartLoader(R.id.hotellist_loader, arguments, this)
    }

    override fun showContent() {
        modifyLoadingPanel(view, View.GONE)
        // The Cancel button is shown only if a hotel is already selected
        if (Session(activity!!).selectedHotelId != -1) mCancelButton?.visibility = View.VISIBLE
        mAdapter?.notifyDataSetChanged()
    }
}
