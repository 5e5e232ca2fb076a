package com.branerix.ezrms.loader

import android.content.Context
import android.util.Log
import androidx.loader.content.AsyncTaskLoader
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.branerix.ezrms.data.Hotel
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.buildHotelsUrl
import com.branerix.ezrms.utils.buildRequest
import okhttp3.OkHttpClient
import java.io.IOException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit

class HotelLoader(context: Context)
    : AsyncTaskLoader<Pair<ConnectResult, List<Hotel>?>>(context){

    // variable used to Cache the Loader Data
    private var mHotels: Pair<ConnectResult, List<Hotel>?>? = null

    // 'onStartLoading' Decides Whether the Loader Loads New Data or Delivers Cached Data
    override fun onStartLoading() {
        if (mHotels != null) {
            // delivers any previously loaded data immediately
            deliverResult(mHotels)
        }

        // Loads only when nothing is cached or content changed; otherwise the cached pair already
        // delivered stands.
        if (takeContentChanged() || mHotels == null) {
            // when the observer detects a change, it should call onStartLoading
            // when the loader is in a started state,
            // have the data reloaded if the app content has changed
            // when the loader is started and has newly arrived data,
            // deliver the loaded data to a registered listener
            forceLoad()
        }
    }

    // 'onStopLoading' is Given a Hint to Stop the Loading Process
    // Called when the app is not in a started state
    override fun onStopLoading() {
        cancelLoad()
    }

    // 'deliverResult' Sends the Result of the Load to the Registered Listener
    override fun deliverResult(data: Pair<ConnectResult, List<Hotel>?>?) {
        // Cached regardless of start state so onStartLoading can redeliver it.
        mHotels = data
        // If the loader is started, it delivers the result
        if (isStarted) {
            super.deliverResult(mHotels)
        }
    }

    /**
     * Every failure still returns its status paired with an empty list, so callers must check the
     * ConnectResult rather than treat an empty list as no hotels.
     */
    override fun loadInBackground(): Pair<ConnectResult, List<Hotel>> {
        // builds the API url and the server request
        val url = buildHotelsUrl(Session(context.applicationContext))
        val request = buildRequest(url = url, lang = Locale.getDefault().language)

        // Builds a server response by parsing the json server response
        val result = try {
            val client = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .pingInterval(0, TimeUnit.SECONDS)
                .build()

            // Establish Connection to Build a Response
            val response = client.newCall(request).execute()

            when(response.code()){
                in 200..300 -> {
                    val json = response.body()?.string()
                    val serverResponse = Gson().fromJson(json, ServerResponse.HotelsOld::class.java)

                    // An empty body, or one whose user is null, is reported as SERVER_403; codes
                    // 200 through 300 count as success.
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
            // Must stay ahead of the IOException handler, since UnknownHostException is a subclass
            // of it.
            Pair(ConnectResult.BAD_HOST, null)
        } catch (e: IOException) {
            Log.e("request", e.toString())
            Pair(ConnectResult.SERVER_503, null)
        }

        // A hotel with a null status label is kept, one with a null host is dropped, and
        // "undefined" matches in any case, so a host of "Undefined" is dropped too.
        return Pair(result.first, result.second?.hotels?.filterNot{ h ->
            h.statusLabel?.isEmpty() ?: false || (h.host?.toLowerCase()?.contains("undefined") ?: true) // exclude hotels with an empty status label or a missing/undefined host
        }?.map{it.toHotel()} ?: emptyList())
    }

    override fun onReset() {
        super.onReset()

        onStopLoading()

        if (mHotels != null) {
            // The cache becomes an OK empty list rather than null, so the next start delivers that
            // empty list and reloads only if content changed.
            mHotels = Pair(ConnectResult.OK, emptyList())

        }

    }
}
