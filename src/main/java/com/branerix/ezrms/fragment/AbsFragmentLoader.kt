/*
 * Base fragment that runs a subclass-supplied loader and turns its (ConnectResult, value) pair
 * into UI. A successful result goes to onOK; failures produce snackbars and, for retryable errors,
 * a reload panel. LoaderManager drives onCreateLoader, onLoadFinished and onLoaderReset, which
 * forward to the abstract hooks. After each finished load the app bar is refreshed and showContent
 * runs, whatever the result.
 */
package com.branerix.ezrms.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.Loader

import com.branerix.ezrms.R
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.anko.MainActivityUI
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.finishAndLogout
import com.branerix.ezrms.utils.modifyReloadPanel
import com.branerix.ezrms.utils.showTopSnackBar

import kotlin.Pair

abstract class AbsFragmentLoader<T> : Fragment(), LoaderManager.LoaderCallbacks<Pair<ConnectResult, T?>> {

    abstract fun createLoader(): AsyncTaskLoader<Pair<ConnectResult, T?>>

    abstract fun refreshView()

    abstract fun onOK(value: T?)

    abstract fun showContent()

    abstract fun onReset()

    override fun onCreateLoader(id: Int, args: Bundle?): AsyncTaskLoader<Pair<ConnectResult, T?>> {
        return createLoader()
    }

    override fun onLoadFinished(loader: Loader<Pair<ConnectResult, T?>>, data: Pair<ConnectResult, T?>?) {
        // The loader must always deliver a pair; a null result throws here before any hook runs.
        val (result, value) = data!!
        when(result) {
            ConnectResult.OK -> onOK(value)
            ConnectResult.SERVER_404 -> {
                // A selectedHotelId of -1 turns a 404 into a "no hotel selected" message instead
                // of "no hotel info".
                if (Session(activity!!).selectedHotelId == -1) {
                    showTopSnackBar(R.string.no_hotel_selected, SnackType.ERROR)
                } else {
                    showTopSnackBar(R.string.no_hotel_info, SnackType.ERROR)
                }
            }
            // A 403 shows no reload panel: the snackbar is shown, then the activity finishes and
            // logs out.
            ConnectResult.SERVER_403 -> {
                showTopSnackBar(R.string.error_unable_to_connect, SnackType.ERROR)
                activity!!.finishAndLogout()
            }
            // Retryable failures reveal the reload panel, whose button calls refreshView.
            ConnectResult.SERVER_405, ConnectResult.SERVER_503 -> {
                modifyReloadPanel(view, View.VISIBLE)
                showTopSnackBar(R.string.error_unable_to_connect, SnackType.ERROR)
            }
            ConnectResult.BAD_HOST -> {
                modifyReloadPanel(view, View.VISIBLE)
                showTopSnackBar(R.string.error_unable_to_connect_hostname, SnackType.ERROR)
            }
            else -> {
                modifyReloadPanel(view, View.VISIBLE)
                showTopSnackBar(R.string.error_unable_to_connect, SnackType.ERROR)
            }
        }
        // Runs for every result, including after a 403 has started logout.
        refreshTitle()
        showContent()
    }

    override fun onLoaderReset(loader: Loader<Pair<ConnectResult, T?>>) {
        onReset()
    }

    open fun refreshTitle() {
        // The host must be EzrmsMainActivity or null; any other activity type makes the cast
        // throw.
        val activity = activity as EzrmsMainActivity?
        val session = Session(activity!!)
        val currentHotelName = session.selectedHotelName
        activity.updateAppBar(currentHotelName, session.selectedHotelStatus)
    }

    fun setupReloadButton(rootView: View) {
        // Layouts without the reload button are left unwired.
        val reloadButton = rootView.findViewById<View>(MainActivityUI.reload_button) ?: return
        reloadButton.setOnClickListener {
            refreshView()
            // The panel is hidden through the fragment's current view, not rootView, right after
            // the reload starts.
            modifyReloadPanel(view, View.GONE)
        }
    }
}
