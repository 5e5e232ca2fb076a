package com.branerix.ezrms.loader

import android.content.Context
import android.util.Log
import androidx.loader.content.AsyncTaskLoader
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.buildGetCalendarAnalysisUrl
import com.branerix.ezrms.utils.buildGetCalendarViewUrl
import com.branerix.ezrms.utils.buildRequest
import okhttp3.OkHttpClient
import java.io.IOException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit

class CalendarLoader(context: Context) : AsyncTaskLoader<Pair<ConnectResult, ServerResponse.CalendarDashboard?>>(context) {

    // Variable to Cache the Loader Data
    private var mData: Pair<ConnectResult, ServerResponse.CalendarDashboard?>? = null

    // loadInBackground() Performs Asynchronous Loading of Data
    override fun loadInBackground(): Pair<ConnectResult, ServerResponse.CalendarDashboard?> {
        var analysisResult: Pair<ConnectResult, ServerResponse.CalendarAnalysis?>
        val session = Session(context.applicationContext)

        // CALENDAR ANALYSIS
        val selectedDate = session.getSelectedDate()
        // With no selected hotel neither request is sent and SERVER_404 is returned at once.
        if(session.selectedHotelId != -1) {
            val urlAnalysis = buildGetCalendarAnalysisUrl(session)
            val requestAnalysis = buildRequest(urlAnalysis, Locale.getDefault().language)

            analysisResult = try {
                val client = OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .pingInterval(0, TimeUnit.SECONDS)
                    .build()

                // Establish Connection to Build a Response
                val response = client.newCall(requestAnalysis).execute()

                // Any code from 200 through 300 counts as success; a parsed body whose user is
                // null is reported as SERVER_403.
                when (response.code()) {
                    in 200..300 -> {
                        val json = response.body()?.string()
                        val serverResponse = Gson().fromJson(json, ServerResponse.CalendarAnalysis::class.java)

                        if (serverResponse?.user == null) Pair(ConnectResult.SERVER_403, null)
                        else Pair(ConnectResult.OK, serverResponse)
                    }
                    304 -> Pair(ConnectResult.SERVER_304, null)
                    400 -> Pair(ConnectResult.SERVER_400, null)
                    403 -> Pair(ConnectResult.SERVER_403, null)
                    404 -> Pair(ConnectResult.SERVER_404, null)
                    405 -> Pair(ConnectResult.SERVER_405, null)
                    503 -> Pair(ConnectResult.SERVER_503, null)
                    else -> Pair(ConnectResult.SERVER_500, null)
                }
            } catch (e: JsonSyntaxException) {
                // Malformed JSON is reported to the caller as SERVER_404, not as a parse error.
                Log.e("request", e.toString())
                Pair(ConnectResult.SERVER_404, null)
            } catch (e: UnknownHostException) {
                // UnknownHostException is a subclass of IOException, so this handler must stay
                // ahead of the IOException one for BAD_HOST to be reported.
                Pair(ConnectResult.BAD_HOST, null)
            } catch (e: IOException) {
                Log.e("request", e.toString())
                // Every other I/O failure, timeouts included, maps to SERVER_503.
                Pair(ConnectResult.SERVER_503, null)
            }
        } else {
            return Pair(ConnectResult.SERVER_404, null)
        }

        // CALENDAR DASHBOARD
        val urlDashboard = buildGetCalendarViewUrl(session, selectedDate)
        // The dashboard request runs even when the analysis request failed; the analysis outcome
        // only supplies kpis.
        val requestDashboard = buildRequest(urlDashboard, Locale.getDefault().language)

        val dashboardResult = try {
            val client = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .pingInterval(0, TimeUnit.SECONDS)
                .build()

            // Establish Connection to Build a Response
            val response = client.newCall(requestDashboard).execute()

            when(response.code()){
                in 200..300 -> {
                    val json = response.body()?.string()
                    val serverResponse =  Gson().fromJson(json, ServerResponse.CalendarDashboard::class.java)

                    if(serverResponse?.user == null) Pair(ConnectResult.SERVER_403, null)
                    else Pair(ConnectResult.OK, serverResponse)
                }
                304 -> Pair(ConnectResult.SERVER_304, null)
                400 -> Pair(ConnectResult.SERVER_400, null)
                403 -> Pair(ConnectResult.SERVER_403, null)
                404 -> Pair(ConnectResult.SERVER_404, null)
                405 -> Pair(ConnectResult.SERVER_405, null)
                503 -> Pair(ConnectResult.SERVER_503, null)
                else -> Pair(ConnectResult.SERVER_500, null)
            }
        } catch (e: JsonSyntaxException) {
            Log.e("request", e.toString())
            Pair(ConnectResult.SERVER_404, null)
        } catch (e: UnknownHostException) {
            Pair(ConnectResult.BAD_HOST, null)
        } catch (e: IOException) {
            Log.e("request", e.toString())
            Pair(ConnectResult.SERVER_503, null)
        }

        // The status returned is the dashboard's alone. Its user, hotel and data are copied, and
        // kpis come from the analysis response, or are null when that request produced no body.
        return Pair(dashboardResult.first, if (dashboardResult.second != null) ServerResponse.CalendarDashboard(
            user = (dashboardResult.second as ServerResponse.CalendarDashboard).user,
            hotel = (dashboardResult.second as ServerResponse.CalendarDashboard).hotel,
            data = (dashboardResult.second as ServerResponse.CalendarDashboard).data,
            analysis = analysisResult.second?.data?.kpis
        ) else null)
    }

    // 'deliverResult' Sends the Result of the Load to the Registered Listener
    override fun deliverResult(data: Pair<ConnectResult, ServerResponse.CalendarDashboard?>?) {
        // Cached even while stopped so that onStartLoading can hand it over later without a new
        // request.
        mData = data

        // if the loader is started, it delivers the result
        if (isStarted) {
            super.deliverResult(mData)
        }
    }

    // 'onStartLoading' Decides whether the Loader Loads New Data or Delivers Cached Data
    override fun onStartLoading() {
        if (mData != null) {
            // delivers any previously loaded data immediately
            deliverResult(mData)
        }

        // A new load starts only when nothing is cached or content changed since the last start;
        // otherwise the cached result delivered above is all the caller gets.
        if (takeContentChanged() || mData == null) {
            // when the observer detects a change, it should call onStartLoading
            // when the loader is in a started state,
            // have the data reloaded if the app content has changed
            // when the loader is started and has newly arrived data,
            // deliver the loaded data to a registered listener
            forceLoad()
        }
    }

    // Called when the app is not in a started state
    // 'onStopLoading' is given a hint to stop the loading process
    override fun onStopLoading() {
        cancelLoad()
    }

    // when the loader is reset, ensure the loader is stopped
    override fun onReset() {
        super.onReset()

        onStopLoading()

        if (mData != null) {
            // Clearing the cache makes the next start fetch from the network again.
            mData = null
        }
    }
}
