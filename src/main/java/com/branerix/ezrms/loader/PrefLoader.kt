/*
 * Loads the selected hotel's preferences in the background and hands back a connection status
 * paired with the parsed EzPreferences or null. The request comes from the Session and runs on a
 * client built for each load, with 30-second connect, read and write timeouts. HTTP codes and
 * exceptions are folded into ConnectResult values. mData caches the last result so that starting
 * again redelivers it, and a reset clears it.
 */
package com.branerix.ezrms.loader

import android.content.Context
import android.util.Log
import androidx.loader.content.AsyncTaskLoader
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.buildPreferenceUrl
import com.branerix.ezrms.utils.buildRequest
import java.io.IOException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal class PrefLoader(context: Context) :
    AsyncTaskLoader<Pair<ConnectResult, ServerResponse.EzPreferences?>?>(context) {

    private var mData: Pair<ConnectResult, ServerResponse.EzPreferences?>? = null

    override fun loadInBackground(): Pair<ConnectResult, ServerResponse.EzPreferences?>? {
        val session = Session(context.applicationContext)
        // Without a selected hotel the loader skips the network and answers SERVER_404.
        if (session.selectedHotelId == -1) {
            return Pair(ConnectResult.SERVER_404, null)
        }

        val url = buildPreferenceUrl(session)

        val request = buildRequest(url, Locale.getDefault().language)

        return try {
            val client = OkHttpClient.Builder().apply {
                retryOnConnectionFailure(true)
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)
                pingInterval(0, TimeUnit.SECONDS)
            }.build()

            val response = client.newCall(request).execute()
            val code = response.code()

            if (code in 200..300) {
                // A null body parses to a null result, which the user check below turns into
                // SERVER_403, the same as a body that lacks a user.
                val result = Gson().fromJson(
                    response.body()?.string(),
                    ServerResponse.EzPreferences::class.java
                )

                if (result?.user == null) {
                    Pair(ConnectResult.SERVER_403, null)
                } else {
                    Pair(ConnectResult.OK, result)
                }
            } else {
                // Codes outside 200..300 that have no case of their own, such as 401 or 502, all
                // become SERVER_500.
                when (code) {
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
        } catch (e: UnknownHostException) {
            Pair(ConnectResult.BAD_HOST, null)
        } catch (e: IOException) {
            Log.e("request", e.toString())
            // Any other I/O failure, such as a timeout after the 30 seconds set above, is logged
            // and reported as SERVER_503.
            Pair(ConnectResult.SERVER_503, null)
        }
    }

    override fun deliverResult(data: Pair<ConnectResult, ServerResponse.EzPreferences?>?) {
        mData = data
        if (isStarted) {
            super.deliverResult(mData)
        }
    }

    override fun onStartLoading() {
        // A cached result is pushed to the client at once, before the check below decides whether
        // to reload it.
        mData?.apply {
            deliverResult(this)
        }

        if (takeContentChanged() || mData == null) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        // The pending load is cancelled and the cache dropped, so the next start always issues a
        // new request.
        super.onReset()
        onStopLoading()
        if (mData != null) {
            mData = null
        }
    }
}
