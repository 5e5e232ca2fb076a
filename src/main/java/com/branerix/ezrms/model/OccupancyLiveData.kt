/*
 * Fetches the hotel's simple occupancy calendar once, on a background AsyncTask started from the
 * constructor, and publishes the result as a LiveData value on the main thread. doInBackground
 * builds the request from the Session and maps HTTP statuses and network exceptions to a
 * ConnectResult. On success it stores the returned hotel in the Session, then reduces the calendar
 * to a day-id-to-value map plus the hotel's module list. onPostExecute sets that pair as the
 * value, so each instance publishes a single result.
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
import com.branerix.ezrms.utils.buildRequest
import com.branerix.ezrms.utils.buildSimpleOccupancyUrl
import java.io.IOException
import java.net.HttpURLConnection
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The value is null when the hotel lacks the recos module; otherwise either half of the pair may
 * be null, because the ConnectResult itself is never published.
 */
class OccupancyLiveData(val application: Application) : LiveData<Pair<Map<Int, String>?, List<String>?>?>() {

    init {
        // Building an instance starts the network call, and no method here reloads an existing
        // instance.
        loadData()
    }

    @SuppressLint("StaticFieldLeak")
    private fun loadData() = object : AsyncTask<Void, Void, Pair<Map<Int, String>?, List<String>?>?>() {
        override fun doInBackground(vararg params: Void?): Pair<Map<Int, String>?, List<String>?>? {

            val session = Session(application.applicationContext)
            val startDate = session.getRecosStartOrDefault(session.hotelToday)
            val simpleOccupancyUrl = buildSimpleOccupancyUrl(session, startDate)
            val occupancyRequest = buildRequest(simpleOccupancyUrl)

            // Each branch yields a ConnectResult with the parsed calendar or null; the code is
            // used below only to decide whether to update the session.
            val response = try {
                // A new client is built on every load, with 30-second connect, read and write
                // timeouts; a ping interval of 0 turns pings off.
                val builder = OkHttpClient.Builder()
                builder.retryOnConnectionFailure(true)
                builder.connectTimeout(30, TimeUnit.SECONDS)
                builder.readTimeout(30, TimeUnit.SECONDS)
                builder.writeTimeout(30, TimeUnit.SECONDS)
                builder.pingInterval(0, TimeUnit.SECONDS)
                val client = builder.build()
                val serverResponse = client.newCall(occupancyRequest).execute()

                val status = serverResponse.code()

                // Statuses below 200 or above 300 go to the error mapping, while 300 itself falls
                // through to parsing; for example 304 gives SERVER_304, and 502 is unlisted so it
                // gives SERVER_500.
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
                    // A null body leaves jsonResponse null, and Gson returns null for it, which
                    // the user check then reports as SERVER_403.
                    val jsonResponse = serverResponse.body()?.string()
                    val calResponse = Gson().fromJson(jsonResponse, ServerResponse.SimpleCalendar::class.java)
                    if (calResponse?.user == null) {
                        Pair(ConnectResult.SERVER_403, null)
                    } else {
                        Pair(ConnectResult.OK, calResponse)
                    }
                }
            } catch (e: JsonSyntaxException) {
                // Malformed JSON is logged and reported as SERVER_404, the same as a real 404.
                Log.e("request", e.toString())
                Pair(ConnectResult.SERVER_404, null)
            } catch (uhe: UnknownHostException) {
                // UnknownHostException is an IOException, so this catch must stay above the
                // generic one or it would never be reached.
                Pair(ConnectResult.BAD_HOST, null)
            } catch (ioe: IOException) {
                Log.e("request", ioe.toString())
                Pair(ConnectResult.SERVER_503, null)
            }

            if (response.first == ConnectResult.OK) {
                // Only a successful response updates the stored hotel; after any failure the
                // session keeps its previous hotel.
                session.updateHotel(response.second?.hotel)
                // Hotels without the "recos" module get no occupancy data
                if (response.second?.hotel?.modules?.contains("recos") == false) {
                    // Publishing null here is distinct from a failed load, which still yields
                    // Pair(null, null).
                    return null
                }
            }

            val daysMap = if (response.second?.days != null) {
                // toMap keeps the last pair for a repeated key, so days (3,"a") and (3,"b") give
                // {3="b"}.
                response.second?.days?.map { it.id to it.value }?.toMap()
            } else {
                null
            }
            // On any failure response.second is null, so this returns Pair(null, null).
            return Pair(daysMap, response.second?.hotel?.modules)

        }

        override fun onPostExecute(result: Pair<Map<Int, String>?, List<String>?>?) {
            // onPostExecute runs on the main thread, so the value can be set directly, and active
            // observers are notified.
            value = result
        }
    }.execute()
}
