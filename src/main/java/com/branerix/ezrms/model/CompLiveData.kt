/*
 * Fetches the competitors-for-a-day response once and publishes the outcome as a pair of
 * ConnectResult and parsed data. Construction starts an AsyncTask: doInBackground builds the URL
 * from the Session, makes a blocking OkHttp call, maps the status or exception to a ConnectResult
 * and parses JSON with Gson. onPostExecute then stores the pair as the LiveData value. Observers
 * get one result per instance.
 */
package com.branerix.ezrms.model

import android.annotation.SuppressLint
import android.app.Application
import android.os.AsyncTask
import android.util.Log
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.buildCompetitorsDayUrl
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class CompLiveData(val application: Application):
    LiveData<Pair<ConnectResult, ServerResponse.EzCompetitors?>>() {


    init {
        // Runs during construction, so the request starts as soon as the owning view model creates
        // this object; loadData has no other caller.
        loadData()
    }

    @SuppressLint("StaticFieldLeak")
    private fun loadData(): AsyncTask<Void, Void, Pair<ConnectResult, ServerResponse.EzCompetitors?>> {
        return object : AsyncTask<Void, Void, Pair<ConnectResult, ServerResponse.EzCompetitors?>>() {
            override fun doInBackground(vararg params: Void?): Pair<ConnectResult, ServerResponse.EzCompetitors?> {
                val request = Request.Builder()
                    .url(buildCompetitorsDayUrl(Session(application.applicationContext)))
                    .build()
                return try {
                    // A new client is built for each request; each timeout is 30 seconds, and a
                    // ping interval of 0 turns pings off.
                    val client = OkHttpClient.Builder().apply {
                        retryOnConnectionFailure(true)
                        connectTimeout(30, TimeUnit.SECONDS)
                        readTimeout(30, TimeUnit.SECONDS)
                        writeTimeout(30, TimeUnit.SECONDS)
                        pingInterval(0, TimeUnit.SECONDS)
                    }.build()
                    // Blocking call, made on the AsyncTask worker thread.
                    val response = client.newCall(request).execute()
                    val code = response.code()
                    // Codes 200 to 300 inclusive go to parsing; an unlisted code such as 401 or
                    // 502 falls through to SERVER_500.
                    if (code < 200 || code > 300)
                        when (code) {
                            304 -> Pair(ConnectResult.SERVER_304, null)
                            400 -> Pair(ConnectResult.SERVER_400, null)
                            403 -> Pair(ConnectResult.SERVER_403, null)
                            404 -> Pair(ConnectResult.SERVER_404, null)
                            405 -> Pair(ConnectResult.SERVER_405, null)
                            503 -> Pair(ConnectResult.SERVER_503, null)
                            else -> Pair(ConnectResult.SERVER_500, null)
                        }
                    else {
                        val resultText = response.body()?.string()
                        val data = Gson().fromJson(
                            resultText,
                            ServerResponse.EzCompetitors::class.java
                        )
                        // A null user field, or a body that parses to null such as an empty one,
                        // is reported as SERVER_403 rather than OK.
                        if (data?.user == null) Pair(
                            ConnectResult.SERVER_403,
                            null
                        ) else Pair(ConnectResult.OK, data)
                    }
                } catch (e: JsonSyntaxException) {
                    Log.e("request", e.toString())
                    // Malformed JSON is reported as SERVER_404.
                    Pair(ConnectResult.SERVER_404, null)
                } catch (e: UnknownHostException) {
                    // Must stay before the IOException catch, because that catch would also take
                    // this subclass and turn unknown-host failures into SERVER_503.
                    Pair(ConnectResult.BAD_HOST, null)
                } catch (e: IOException) {
                    Log.e("request", e.toString())
                    Pair(ConnectResult.SERVER_503, null)
                }
            }

            override fun onPostExecute(result: Pair<ConnectResult, ServerResponse.EzCompetitors?>) {
                // onPostExecute runs on the main thread, so the value setter can be used directly.
                value = result
            }
        }.execute()
    }
}
