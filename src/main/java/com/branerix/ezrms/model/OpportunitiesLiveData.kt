/*
 * Loads the opportunities data once, on a background AsyncTask started from the constructor, and
 * publishes it as a LiveData value. The published pair keeps the ConnectResult, so observers see
 * how the load ended. The parsed Opportunities is non-null only when that result is OK. HTTP
 * statuses, malformed JSON, an unknown host and other I/O failures are each folded into a
 * ConnectResult inside doInBackground, and onPostExecute hands the pair to observers on the main
 * thread.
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
import com.branerix.ezrms.utils.buildOpportunitiesUrl
import java.io.IOException
import java.net.HttpURLConnection
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The value stays unset until the request finishes; it then holds a ConnectResult paired with the
 * parsed data or null.
 */
class OpportunitiesLiveData(val application: Application) : LiveData<Pair<ConnectResult, ServerResponse.Opportunities?>>() {

    init {
        // Construction triggers the request, and no method here reloads an existing instance.
        loadData()
    }

    @SuppressLint("StaticFieldLeak")
    private fun loadData() = object : AsyncTask<Void, Void, Pair<ConnectResult, ServerResponse.Opportunities?>>() {
        override fun doInBackground(vararg params: Void?): Pair<ConnectResult, ServerResponse.Opportunities?> {

            val session = Session(application.applicationContext)
            val url: String = buildOpportunitiesUrl(session)

            // A plain GET is built from the URL alone, with no extra headers set here.
            val request = Request.Builder().url(url).build()

            val response = try {
                // The client setup is the same as in the other loaders: a new client for each
                // load, 30-second timeouts, and pings disabled.
                val builder = OkHttpClient.Builder()
                builder.retryOnConnectionFailure(true)
                builder.connectTimeout(30, TimeUnit.SECONDS)
                builder.readTimeout(30, TimeUnit.SECONDS)
                builder.writeTimeout(30, TimeUnit.SECONDS)
                builder.pingInterval(0, TimeUnit.SECONDS)
                val client = builder.build()

                val serverResponse = client.newCall(request).execute()
                val status = serverResponse.code()

                // Only statuses 200 through 300 inclusive reach the parsing branch; for example
                // 401 is not listed below, so it becomes SERVER_500.
                if (HttpURLConnection.HTTP_OK > status || HttpURLConnection.HTTP_MULT_CHOICE < status) {

                    when (status) {
                        HttpURLConnection.HTTP_NOT_MODIFIED -> {
                            Pair(ConnectResult.SERVER_304, null)
                        }
                        HttpURLConnection.HTTP_BAD_REQUEST ->  Pair(ConnectResult.SERVER_400, null)
                        HttpURLConnection.HTTP_FORBIDDEN -> Pair(ConnectResult.SERVER_403, null)
                        HttpURLConnection.HTTP_NOT_FOUND -> Pair(ConnectResult.SERVER_404, null)
                        HttpURLConnection.HTTP_BAD_METHOD -> Pair(ConnectResult.SERVER_405, null)
                        HttpURLConnection.HTTP_UNAVAILABLE -> Pair(ConnectResult.SERVER_503, null)
                        else -> Pair(ConnectResult.SERVER_500, null)
                    }
                } else {
                    //if status in 200 .. 300
                    val jsonString = serverResponse.body()?.string()
                    // Gson returns null for a null body, so data may be null here.
                    val data = Gson().fromJson(jsonString, ServerResponse.Opportunities::class.java)

                    // An empty body, or a parsed one without a user, is reported as SERVER_403,
                    // the same as a real 403 response.
                    if (data?.user == null) {
                        Pair(ConnectResult.SERVER_403, null)
                    } else {
                        Pair(ConnectResult.OK, data)
                    }
                }
            } catch (e: JsonSyntaxException) {
                // A body that is not valid JSON for Opportunities is logged and reported as
                // SERVER_404, so observers cannot tell it apart from a real 404.
                Log.e("request", e.toString())
                Pair(ConnectResult.SERVER_404, null)
            } catch (uhe: UnknownHostException) {
                // This catch must stay above the IOException one, since UnknownHostException is a
                // subclass and would otherwise never be caught here.
                Pair(ConnectResult.BAD_HOST, null)
            } catch (ioe: IOException) {
                Log.e("request", ioe.toString())
                // Any other I/O failure, including a timeout, is logged and reported as
                // SERVER_503.
                Pair(ConnectResult.SERVER_503, null)
            }

            return response
        }

        override fun onPostExecute(result: Pair<ConnectResult, ServerResponse.Opportunities?>) {
            // onPostExecute runs on the main thread, so the value is set directly and active
            // observers receive the pair.
            value = result
        }
    }.execute()
}
