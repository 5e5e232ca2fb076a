/*
 * Fetches KPI data for the selected hotel over the start to end period as a background loader,
 * returning a status paired with an optional result. loadInBackground builds the request from the
 * Session and runs it on a fresh OkHttp client. It maps HTTP codes and exceptions onto
 * ConnectResult values, and parses the KpisOld shape before converting it. The result is cached in
 * mData, so a restart redelivers it without a new request until content changes or a reset clears
 * it.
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
import com.branerix.ezrms.utils.buildKpisPeriodUrl
import com.branerix.ezrms.utils.buildRequest
import com.branerix.ezrms.utils.convertToNewImpl
import java.io.IOException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.joda.time.DateTime

internal class KpisPeriodLoader(
    context: Context,
    private val start: DateTime,
    private val end: DateTime,
) :
    AsyncTaskLoader<Pair<ConnectResult, ServerResponse.Kpis?>>(context) {

    private var mData: Pair<ConnectResult, ServerResponse.Kpis?>? = null

    override fun loadInBackground(): Pair<ConnectResult, ServerResponse.Kpis?>? {
        val session = Session(context.applicationContext)
        // With no hotel selected (-1), no request is sent and the loader reports SERVER_404.
        if (session.selectedHotelId == -1) {
            return Pair(ConnectResult.SERVER_404, null)
        }

        val url = buildKpisPeriodUrl(session, start, end)

        val request = buildRequest(url, Locale.getDefault().language)

        // Inside the try the body is parsed as KpisOld; the conversion at the end is what produces
        // the Kpis type this loader returns.
        val pair = try {
            val response = OkHttpClient.Builder().apply {
                retryOnConnectionFailure(true)
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)
                // A zero interval turns off client-side pings.
                pingInterval(0, TimeUnit.SECONDS)
            }.build().newCall(request).execute()

            val code = response.code()

            // The range is inclusive, so a 300 response is parsed as a body while 304 falls
            // through to the when below.
            if (code in 200..300) {
                val result = Gson().fromJson(
                    response.body()?.string(),
                    ServerResponse.KpisOld::class.java
                )

                // a response without a user is treated as forbidden
                if (result?.user == null) {
                    Pair(ConnectResult.SERVER_403, null)
                } else {
                    Pair(ConnectResult.OK, result)
                }
            } else {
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
            // UnknownHostException is an IOException, so it has to be caught before the general
            // IOException clause to report BAD_HOST rather than SERVER_503.
            Pair(ConnectResult.BAD_HOST, null)
        } catch (e: IOException) {
            Log.e("request", e.toString())
            Pair(ConnectResult.SERVER_503, null)
        }

        return convertToNewImpl(pair)
    }

    override fun deliverResult(data: Pair<ConnectResult, ServerResponse.Kpis?>?) {
        mData = data
        // A result that arrives while the loader is stopped is only cached; onStartLoading hands
        // it over later.
        if (isStarted) {
            super.deliverResult(mData)
        }
    }

    override fun onStartLoading() {
        if (mData != null) {
            deliverResult(mData)
        }

        // A fresh load runs when content changed or nothing is cached yet, for example on the very
        // first start.
        if (takeContentChanged() || mData == null) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        super.onReset()
        onStopLoading()
        if (mData != null) {
            mData = null
        }
    }
}
