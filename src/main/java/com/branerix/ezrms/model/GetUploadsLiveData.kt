/*
 * Fetches the uploads list once and exposes it as a LiveData pair of ConnectResult and parsed
 * GetUploads. An AsyncTask started from init builds the URL from the Session, runs a blocking
 * OkHttp request, maps the status or exception to a ConnectResult and parses the body with Gson.
 * onPostExecute stores the pair as the value. Unlike the competitor loaders, this one applies no
 * user check.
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
import com.branerix.ezrms.utils.buildGetUploadsUrl
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class GetUploadsLiveData(val application: Application):
    LiveData<Pair<ConnectResult, ServerResponse.GetUploads?>>() {


    init {
        // The only call, so the single request fires when the view model creates this object.
        loadData()
    }

    @SuppressLint("StaticFieldLeak")
    private fun loadData(): AsyncTask<Void, Void, Pair<ConnectResult, ServerResponse.GetUploads?>> {
        return object : AsyncTask<Void, Void, Pair<ConnectResult, ServerResponse.GetUploads?>>() {
            override fun doInBackground(vararg params: Void?): Pair<ConnectResult, ServerResponse.GetUploads?> {
                val request = Request.Builder()
                    .url(buildGetUploadsUrl(Session(application.applicationContext))).build()
                return try {
                    // A fresh client per request, with 30 second connect, read and write timeouts;
                    // a ping interval of 0 disables pings.
                    val client = OkHttpClient.Builder().apply {
                        retryOnConnectionFailure(true)
                        connectTimeout(30, TimeUnit.SECONDS)
                        readTimeout(30, TimeUnit.SECONDS)
                        writeTimeout(30, TimeUnit.SECONDS)
                        pingInterval(0, TimeUnit.SECONDS)
                    }.build()
                    val response = client.newCall(request).execute()
                    val code = response.code()
                    // Codes 200 to 300 inclusive are parsed, and any unlisted failure code, such
                    // as 401, maps to SERVER_500.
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
                            ServerResponse.GetUploads::class.java
                        )
                        // Any body in range gives OK, so an empty body that Gson parses to null
                        // yields OK paired with null data.
                        Pair(ConnectResult.OK, data)
                    }
                } catch (e: JsonSyntaxException) {
                    Log.e("request", e.toString())
                    // A body that is not valid JSON is reported as SERVER_404.
                    Pair(ConnectResult.SERVER_404, null)
                } catch (e: UnknownHostException) {
                    // Kept ahead of the IOException catch, since that broader catch would
                    // otherwise report this subclass as SERVER_503.
                    Pair(ConnectResult.BAD_HOST, null)
                } catch (e: IOException) {
                    Log.e("request", e.toString())
                    Pair(ConnectResult.SERVER_503, null)
                }
            }

            override fun onPostExecute(result: Pair<ConnectResult, ServerResponse.GetUploads?>) {
                // Runs on the main thread after doInBackground, so setting value directly is
                // allowed.
                value = result
            }
        }.execute()
    }
}
