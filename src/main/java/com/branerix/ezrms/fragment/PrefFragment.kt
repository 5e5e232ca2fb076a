/*
 * Shows a dialog that lists preference details fetched by a loader, and sends the adapter's
 * details to the server when the dialog is dismissed. onCreate starts PrefLoader, and
 * onCreateDialog builds the title and an initially empty list. onLoadFinished flattens the
 * response's preferences, categories and details into one list for the adapter and hides the
 * loading panel. On dismiss, PreferenceTask builds the request on a worker thread and maps the
 * HTTP code or exception to a ConnectResult. On OK it finishes the host task and starts the main
 * activity; any other result shows an error snackbar on the host.
 */
package com.branerix.ezrms.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.branerix.ezrms.R
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.adapter.PrefAdapter
import com.branerix.ezrms.anko.MainActivityUI
import com.branerix.ezrms.anko.PrefUI
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.data.ez.EzPrefDetail
import com.branerix.ezrms.loader.PrefLoader
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.buildRequest
import com.branerix.ezrms.utils.buildSetPreferenceUrl
import com.branerix.ezrms.utils.modifyLoadingPanel
import com.branerix.ezrms.utils.showTopSnackBar
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.wrapContent

class PrefFragment : DialogFragment(), LoaderManager.LoaderCallbacks<Pair<ConnectResult, ServerResponse.EzPreferences?>?> {

    private var rootView: View? = null
    private var mRv: RecyclerView? = null
    private var prefAdapter: PrefAdapter? = null
    /**
     * lateinit, assigned only in onLoadFinished; reading it before the first load finishes would
     * throw.
     */
    private lateinit var data: List<EzPrefDetail>

    override fun onLoadFinished(loader: Loader<Pair<ConnectResult, ServerResponse.EzPreferences?>?>, resp: Pair<ConnectResult, ServerResponse.EzPreferences?>?) {
        // Failed loads also arrive here; a null payload flattens to an empty list, so the adapter
        // is emptied rather than left stale.
        data = getData(resp?.second)
        prefAdapter?.data = data
        prefAdapter?.notifyDataSetChanged()

        rootView.modifyLoadingPanel(View.GONE)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Pair<ConnectResult, ServerResponse.EzPreferences?>?> {
        return PrefLoader(activity!!)
    }

    /**
     * Walks every level in order and skips any null level. For example, two preferences whose
     * categories hold 2 and 3 details yield a list of 5.
     */
    private fun getData(ezPreferences: ServerResponse.EzPreferences?): List<EzPrefDetail> {
        val listData = ArrayList<EzPrefDetail>()
        ezPreferences?.preferences?.forEach { prefs ->
            prefs.categories?.forEach { category ->
                category.details?.forEach { detail ->
                    listData.add(detail)
                }
            }
        }
        return listData
    }

    /**
     * Empties the adapter so it keeps nothing from the loader being reset.
     */
    override fun onLoaderReset(loader: Loader<Pair<ConnectResult, ServerResponse.EzPreferences?>?>) {
        prefAdapter?.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initLoader reuses an existing loader with this id after recreation instead of starting a
        // new request; results are delivered to this fragment's callbacks.
        loaderManager.initLoader(R.id.ks_loader, savedInstanceState, this)
    }

    /**
     * Builds a centred 18sp label with the KPI selector text, used as the dialog's custom title.
     */
    fun createCustomTitleView(ui: AnkoContext<PrefFragment>): View {
        return ui.apply { linearLayout {
            lparams(width = matchParent, height = matchParent)
            themedTextView(R.style.AppTheme_Main) {
                gravity = Gravity.CENTER
                textColorResource = R.color.soho_xi_graphite_8
                textSize = 18f
                setText(R.string.kpi_selector)
            }.lparams(width = matchParent, height = wrapContent)
        }
        }.view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setCustomTitle(createCustomTitleView(AnkoContext.create(activity!!, this, false)))

        rootView = PrefUI<PrefFragment>().createView(AnkoContext.create(activity!!, this, false))
        // Anko view id 100 = preference list
        mRv = rootView?.findViewById(PrefUI.ks_rv)
        // The adapter starts empty and is filled when onLoadFinished runs.
        mRv?.layoutManager = LinearLayoutManager(activity)
        prefAdapter = PrefAdapter(activity!!)
        mRv?.adapter = prefAdapter
        builder.setView(rootView)
        // show() displays the dialog as well as returning it to the fragment.
        return builder.show()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // When the fragment is already detached, activity is null and nothing is sent.
        if (activity != null) {
            // The details are sent as they stand in the adapter, on a worker thread; the task
            // keeps the activity, as this fragment is removed with its dialog.
            PreferenceTask(prefAdapter?.data, activity!!).execute()
        }
    }

    /**
     * Runs the request on the AsyncTask worker thread and reports in onPostExecute on the main
     * thread; being inner, it also holds a reference to this fragment.
     */
    inner class PreferenceTask(private val ezPrefDetails: List<EzPrefDetail>?, private val host: FragmentActivity):
        AsyncTask<Void, Void, ConnectResult>() {

        /** result is the final outcome of sending the details. */
        override fun onPostExecute(result: ConnectResult) {
            Log.d(this::class.java.simpleName, "execution result: $result")
            // An identity comparison is enough here because enum constants are single instances.
            if (result !== ConnectResult.OK) {
                Log.d(this::class.java.simpleName, result.name)
                host.showTopSnackBar(MainActivityUI.drawer_layout, R.string.error_unable_to_connect, SnackType.ERROR)
            }
        }

        override fun doInBackground(vararg params: Void): ConnectResult {
            val uri = buildSetPreferenceUrl(Session(host), ezPrefDetails)
            val req = buildRequest(uri, Locale.getDefault().language)
            // Only the ConnectResult half of the pair is kept; the parsed payload is discarded.
            val (first) = (try {
                val client = OkHttpClient.Builder()
                // Retries on connection failure, sets 30-second connect, read and write timeouts,
                // and turns pinging off with an interval of zero.
                client.retryOnConnectionFailure(true)
                client.connectTimeout(30, TimeUnit.SECONDS)
                client.readTimeout(30, TimeUnit.SECONDS)
                client.writeTimeout(30, TimeUnit.SECONDS)
                client.pingInterval(0, TimeUnit.SECONDS)
                val response = client.build().newCall(req).execute()
                // Every code from 200 through 300 inclusive is parsed as a success. If the body
                // string is null, fromJson returns null, which the user check below reports as
                // SERVER_403.
                if (response.code() in 200..300) {
                    val syncResponse = Gson().fromJson(response.body()?.string(), ServerResponse.EzPreferences::class.java)
                    when {
                        // An empty body, or one without a user, is reported as SERVER_403.
                        syncResponse?.user == null -> {
                            Pair(ConnectResult.SERVER_403, null)
                        }
                        else -> Pair(ConnectResult.OK, syncResponse)
                    }
                } else {
                    when(response.code()) {
                        304 -> Pair(ConnectResult.SERVER_304, null)
                        400 -> Pair(ConnectResult.SERVER_400, null)
                        403 -> Pair(ConnectResult.SERVER_403, null)
                        404 -> Pair(ConnectResult.SERVER_404, null)
                        405 -> Pair(ConnectResult.SERVER_405, null)
                        503 -> Pair(ConnectResult.SERVER_503, null)
                        else -> Pair(ConnectResult.SERVER_500, null)
                    }
                }
            } catch (e: JsonSyntaxException) {
                Log.e("request", e.toString())
                Pair(ConnectResult.SERVER_404, null)
            } catch (uh:UnknownHostException) {
                Pair(ConnectResult.BAD_HOST, null)
            } catch (ctm: java.io.IOException) {
                Log.e("request", ctm.toString())
                Pair(ConnectResult.SERVER_503, null)
            })

            // On success the host task is finished and the main activity is started from here,
            // before onPostExecute receives the result.
            if( first === ConnectResult.OK ) {
                Log.d(this::class.java.simpleName, "Set preferences done.")
                host.finishAndRemoveTask()
                host.startActivity(Intent(host, EzrmsMainActivity::class.java))
            }

            return first
        }
    }
}
