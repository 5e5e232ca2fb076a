/*
 * Loads the competitors-over-a-period response once and publishes it as a LiveData pair of
 * ConnectResult and parsed data. It follows the same flow as the day variant, but the URL comes
 * from buildCompetitorsPeriodUrl. The AsyncTask started in init does the network call and Gson
 * parsing in doInBackground. It then hands the pair to onPostExecute, which sets the value. Every
 * failure path yields a null second element.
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
import com.branerix.ezrms.utils.buildCompetitorsPeriodUrl
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class CompLivePeriod(val application: Application):
        LiveData<Pair<ConnectResult, ServerResponse.EzCompetitors?>>() {


        init {
            // Called only here, so each instance performs exactly one request, starting at
            // construction.
            loadData()
        }

        @SuppressLint("StaticFieldLeak")
        private fun loadData(): AsyncTask<Void, Void, Pair<ConnectResult, ServerResponse.EzCompetitors?>> {
            return object : AsyncTask<Void, Void, Pair<ConnectResult, ServerResponse.EzCompetitors?>>() {
                override fun doInBackground(vararg params: Void?): Pair<ConnectResult, ServerResponse.EzCompetitors?> {
                    val request = Request.Builder()
                        .url(buildCompetitorsPeriodUrl(Session(application.applicationContext)))
                        .build()
                    return try {
                        // Retries on connection failure, with a 30 second limit each for connect,
                        // read and write; a ping interval of 0 disables pings.
                        val client = OkHttpClient.Builder().apply {
                            retryOnConnectionFailure(true)
                            connectTimeout(30, TimeUnit.SECONDS)
                            readTimeout(30, TimeUnit.SECONDS)
                            writeTimeout(30, TimeUnit.SECONDS)
                            pingInterval(0, TimeUnit.SECONDS)
                        }.build()
                        // Blocks the worker thread until headers arrive or a timeout raises an
                        // IOException.
                        val response = client.newCall(request).execute()
                        val code = response.code()
                        // Status 200 through 300 counts as success; for example, 201 is parsed
                        // while 304 maps to SERVER_304 and 418 to SERVER_500.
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
                            // OK needs a non-null parse result with a non-null user field; an
                            // empty body parses to null and becomes SERVER_403.
                            if (data?.user == null) Pair(
                                ConnectResult.SERVER_403,
                                null
                            ) else Pair(ConnectResult.OK, data)
                        }
                    } catch (e: JsonSyntaxException) {
                        Log.e("request", e.toString())
                        // Unparseable JSON is reported as SERVER_404.
                        Pair(ConnectResult.SERVER_404, null)
                    } catch (e: UnknownHostException) {
                        // Catch order matters: UnknownHostException is an IOException, so it would
                        // otherwise reach the SERVER_503 branch.
                        Pair(ConnectResult.BAD_HOST, null)
                    } catch (e: IOException) {
                        Log.e("request", e.toString())
                        Pair(ConnectResult.SERVER_503, null)
                    }
                }

                override fun onPostExecute(result: Pair<ConnectResult, ServerResponse.EzCompetitors?>) {
                    // Runs on the main thread, so observers are notified synchronously with the
                    // result.
                    value = result
                }
            }.execute()
        }
}
