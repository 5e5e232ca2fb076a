/*
 * Sends one recommendation change to the server and reports the result on screen. sendRecosChanges
 * runs a blocking OkHttp call on the caller's dispatcher. It turns the HTTP status or any
 * exception into a ConnectResult, then switches to the main thread. There it shows a snackbar,
 * passes a successful response to the view model or forces a refresh on failure, and finally
 * detaches and reattaches the fragment to rebuild its view.
 */
package com.branerix.ezrms.fragment

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.branerix.ezrms.R
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.utils.ConnectResult
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.buildRecosUrl
import com.branerix.ezrms.utils.showTopSnackBar

import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

internal suspend fun RecosPeriodFragment.sendRecosChanges(
    operation: String
) {
    val request = Request.Builder()
        .url(buildRecosUrl(session, operation)).build()

    // Every branch yields a pair. The parsed response is non-null only when the result is OK.
    val response: Pair<ConnectResult, ServerResponse.EzRecos?> = try {
        // A new client is built for each call, with 30-second connect, read and write timeouts. A
        // ping interval of zero turns pings off.
        val client =
            OkHttpClient.Builder().apply {
                retryOnConnectionFailure(true)
                connectTimeout(30, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                writeTimeout(30, TimeUnit.SECONDS)
                pingInterval(0, TimeUnit.SECONDS)
            }.build()
        val execute = client.newCall(request).execute()
        // Codes outside the success range map to a ConnectResult. Any code that is not listed,
        // such as 401 or 502, falls to SERVER_500.
        if (execute.code() !in 200..300) {
            when (execute.code()) {
                304 -> Pair(ConnectResult.SERVER_304, null)
                400 -> Pair(ConnectResult.SERVER_400, null)
                403 -> Pair(ConnectResult.SERVER_403, null)
                404 -> Pair(ConnectResult.SERVER_404, null)
                405 -> Pair(ConnectResult.SERVER_405, null)
                503 -> Pair(ConnectResult.SERVER_503, null)
                else -> Pair(ConnectResult.SERVER_500, null)
            }
        } else {
            val result = Gson().fromJson(
                execute.body()?.string(),
                ServerResponse.EzRecos::class.java
            )
            // An empty body, or a parsed response without a user, is treated as forbidden.
            if (result?.user == null) {
                Pair(ConnectResult.SERVER_403, null)
            } else {
                Pair(ConnectResult.OK, result)
            }
        }
    } catch (e: JsonSyntaxException) {
        Log.e("request", e.toString())
        Pair(ConnectResult.SERVER_404, null)
    } catch (e: UnknownHostException) {
        Pair(ConnectResult.BAD_HOST, null)
    } catch (e: IOException) {
        Log.e("request", e.toString())
        Pair(ConnectResult.SERVER_503, null)
    }

    // Snackbars, view model updates and fragment transactions must run on the main thread.
    withContext(Dispatchers.Main) {
        when (response.first) {
            ConnectResult.OK -> {
                showTopSnackBar(
                    this@sendRecosChanges,
                    R.string.reco_save_sucessfull,
                    SnackType.INFO
                )
                // Passes the whole pair, status included, on to the view model.
                viewModel?.passData(response)
            }
            ConnectResult.SERVER_403 -> {
                showTopSnackBar(this@sendRecosChanges, R.string.reco_save_error, SnackType.ERROR)
            }
            ConnectResult.SERVER_404 -> {
                showTopSnackBar(
                    this@sendRecosChanges,
                    R.string.error_unable_to_perform,
                    SnackType.ERROR
                )
            }
            ConnectResult.SERVER_405 -> {
                showTopSnackBar(
                    this@sendRecosChanges,
                    R.string.error_occurred,
                    SnackType.ERROR
                )
            }
            else -> {
                showTopSnackBar(this@sendRecosChanges, R.string.error_unable_to_connect, SnackType.ERROR)
            }
        }
        // Any failure asks the view model to reload, so the screen matches the server again.
        if (response.first != ConnectResult.OK) {
            viewModel?.forceRefresh()
        }
        // Detaching and then attaching in one transaction rebuilds the fragment's view with the
        // updated data.
        @Suppress("DEPRECATION")
        fragmentManager?.beginTransaction()?.detach(this@sendRecosChanges)
            ?.attach(this@sendRecosChanges)
            ?.commit()
    }
}
