/*
 * Loads recommendation data from the server into a LiveData whose value pairs a ConnectResult
 * status with the parsed ServerResponse.EzRecos, or with null on any failure. The primary
 * constructor starts a background AsyncTask that builds the URL from the Session, runs an OkHttp
 * call, maps HTTP codes and exceptions to ConnectResult values, and publishes the pair on the main
 * thread. The secondary constructor skips the request and publishes a supplied pair directly.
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
import com.branerix.ezrms.utils.buildRecosUrl

import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

class RecosLiveData(
    val application: Application,
    fetchData: Boolean = true
) : LiveData<Pair<ConnectResult, ServerResponse.EzRecos?>>() {
    /**
     * Delegates with fetchData false so that init starts no request, and the body, which runs
     * after init, sets the given pair at once.
     */
    constructor(
        application: Application,
        data: Pair<ConnectResult, ServerResponse.EzRecos?>
    ) : this(application, fetchData = false) {
        value = data
    }

    init {
        if (fetchData) loadData()
    }

    @SuppressLint("StaticFieldLeak")
    private fun loadData() {
        @Suppress("DEPRECATION")
        object : AsyncTask<Void?, Void?, Pair<ConnectResult, ServerResponse.EzRecos?>>() {
            override fun doInBackground(vararg params: Void?): Pair<ConnectResult, ServerResponse.EzRecos?> {
                val request = Request.Builder()
                    .url(buildRecosUrl(Session(context = application.applicationContext)))
                    .build()

                // Excepciones
                try {
                    // A new client is built for each load, and execute blocks this background
                    // thread until a response arrives or a 30-second timeout throws an
                    // IOException.
                    val response: okhttp3.Response = OkHttpClient.Builder().apply {
                        retryOnConnectionFailure(true)
                        connectTimeout(30, TimeUnit.SECONDS)
                        readTimeout(30, TimeUnit.SECONDS)
                        writeTimeout(30, TimeUnit.SECONDS)
                        pingInterval(0, TimeUnit.SECONDS)
                    }.build().newCall(request).execute()

                    // Código de respuesta a través del server
                    val responseCode = response.code()
                    // Codes 200 through 300 go on to parsing, and any other code maps to a status
                    // with no data; for example, 401 falls to else and gives SERVER_500.
                    if (responseCode !in 200..300) {
                        return Pair(
                            when (responseCode) {
                                304 -> ConnectResult.SERVER_304
                                400 -> ConnectResult.SERVER_400
                                403 -> ConnectResult.SERVER_403
                                405 -> ConnectResult.SERVER_405
                                503 -> ConnectResult.SERVER_503
                                404 -> ConnectResult.SERVER_404
                                else -> ConnectResult.SERVER_500
                            }, null
                        )
                    }

                    // Asignar datos obtenidos
                    val json: String? = response.body()?.string()

                    val result = Gson().fromJson(json, ServerResponse.EzRecos::class.java)

                    // An empty body, or a parsed one without a user, is reported as forbidden.
                    if (result?.user == null)
                        return Pair(ConnectResult.SERVER_403, null)

                    return Pair(ConnectResult.OK, result)
                } catch (e: JsonSyntaxException) {
                    Log.e("request", e.toString())
                    return Pair(ConnectResult.SERVER_404, null)
                } catch (e: UnknownHostException) {
                    return Pair(ConnectResult.BAD_HOST, null)
                } catch (e: IOException) {
                    Log.e("request", e.toString())
                    return Pair(ConnectResult.SERVER_503, null)
                }
            }

            /**
             * Runs on the main thread, where a LiveData value may be set, so observers receive the
             * pair there.
             */
            override fun onPostExecute(result: Pair<ConnectResult, ServerResponse.EzRecos?>) {
                value = result
            }
        }.execute()
    }
}
