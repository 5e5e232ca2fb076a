/*
 * Fetches the previous uploads once, on a background AsyncTask started from the constructor, and
 * publishes a ConnectResult paired with the parsed PreviousUploads. Error statuses return straight
 * out of doInBackground from inside the try. The success and exception paths instead flow through
 * the try expression to the final return. A success response is not checked for a user, so OK can
 * come with null data when the body is empty.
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
import com.branerix.ezrms.utils.buildPrevUploadsUrl
import java.io.IOException
import java.net.HttpURLConnection
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The value is unset until the load ends; it then holds the result code and the uploads, or null.
 */
class PrevUploadsLiveData(val application: Application) : LiveData<Pair<ConnectResult, ServerResponse.PreviousUploads?>>() {

    init {
        // Construction triggers the request, and no method here reloads an existing instance.
        loadData()
    }

    @SuppressLint("StaticFieldLeak")
    private fun loadData() = object: AsyncTask<Void, Void, Pair<ConnectResult, ServerResponse.PreviousUploads?>>() {
        override fun doInBackground(vararg params: Void?): Pair<ConnectResult, ServerResponse.PreviousUploads?> {
            val session = Session(application.applicationContext)
            val url: String = buildPrevUploadsUrl(session)

            // A plain GET is built from the URL alone.
            val prevUpsRequest: Request = Request.Builder().url(url).build()
            val prevUpsResponse = try {
                val builder = OkHttpClient.Builder()
                builder.retryOnConnectionFailure(true)
                builder.connectTimeout(30, TimeUnit.SECONDS)
                builder.readTimeout(30, TimeUnit.SECONDS)
                builder.writeTimeout(30, TimeUnit.SECONDS)
                builder.pingInterval(0, TimeUnit.SECONDS)
                val client = builder.build()

                val serverResponse = client.newCall(prevUpsRequest).execute()
                val status = serverResponse.code()

                // Intercept immediately if status is not 200-300
                if (HttpURLConnection.HTTP_OK > status || HttpURLConnection.HTTP_MULT_CHOICE < status) {

                    // This return leaves doInBackground directly, skipping the assignment to
                    // prevUpsResponse; the published result is the same either way.
                    return when (status) {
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
                }

                //If status is in 200..300...
                val jsonResponse = serverResponse.body()?.string()
                // Any body that parses, even one with missing fields, is reported as OK.
                val prevUps = Gson().fromJson(jsonResponse, ServerResponse.PreviousUploads::class.java)
                Pair(ConnectResult.OK, prevUps)
            } catch (e: JsonSyntaxException) {
                Log.e("request", e.toString())
                // Invalid JSON is logged and reported as SERVER_404, the same as a real 404.
                Pair(ConnectResult.SERVER_404, null)
            } catch (uhe: UnknownHostException) {
                // This catch sits above the IOException catch because UnknownHostException is a
                // subclass and would otherwise be caught there.
                Pair(ConnectResult.BAD_HOST, null)
            } catch (ioe: IOException) {
                Log.e("request", ioe.toString())
                // Other I/O failures, including timeouts, are logged and become SERVER_503.
                Pair(ConnectResult.SERVER_503, null)
            }

            return prevUpsResponse
        }

        override fun onPostExecute(result: Pair<ConnectResult, ServerResponse.PreviousUploads?>) {
            // onPostExecute runs on the main thread, so the value is set directly and observers
            // are notified.
            value = result
        }
    }.execute()
}
