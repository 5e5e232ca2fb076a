/*
 * Builds the query URLs for the mobile service and runs requests against it. The chosen server key
 * is kept in default SharedPreferences, and getServerHost maps it to an address through
 * serverIdToAddress. The URL builders instead take the host from session.selectedHotelHost and
 * pick a path prefix through isTuna. Each builder appends the login, the encoded password, usually
 * the hotel ID, and date ranges given as ezDate IDs from toEzDateID. buildRequest adds language
 * and version headers, and makeRequest runs the call synchronously, returning a ConnectResult
 * paired with the Gson-parsed body.
 */
package com.branerix.ezrms.utils

import android.content.Context
import android.util.Log

import androidx.preference.PreferenceManager

import com.github.salomonbrys.kotson.toJsonArray
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.data.ez.EzPrefDetail
import com.branerix.ezrms.prefs.Session

import java.io.IOException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.joda.time.DateTime

/**
 * Holds the preference key for the selected server and the two lookup tables between server IDs
 * and base addresses.
 */
class ServerUtils {
    companion object {
        // keys string
        const val defaultHostKey = "hostKey"

        // linkedMapOf maintains ordering
        val serverIdToAddress: LinkedHashMap<String, String> = linkedMapOf(
                UiUtils.AWS to "https://server-aw1.example",
                UiUtils.BT to "https://server-bt.example",
                UiUtils.AB1 to "https://server-beta.example",
                UiUtils.AS1 to "https://server-stg.example",
                "B1" to "https://beta1.server.example",
                "S1" to "https://stg1.server.example",
                "S2" to "https://stg2.server.example",
                UiUtils.TDEV to "http://devhost1.example:8090",
                UiUtils.TAWS to "https://dev-cloud.server.example",
                "DEV" to System.getProperty("ezrms.dev.address", "http://203.0.113.10:8080")
        )

        /**
         * Built once from serverIdToAddress when the companion initialises. Later changes to that
         * mutable LinkedHashMap do not reach this map, and if two IDs share an address, only one
         * of them is kept.
         */
        val serverAddressToId: HashMap<String, String> = serverIdToAddress.reversed()
    }
}


/**
 * Returns true only for the exact keys AS1, AWS and AB1; every other stored key gives false.
 */
fun isWindham(context: Context): Boolean {
    val host = getServerHostKey(context)
    return when (host) {
        "AS1", "AWS", "AB1" -> true
        else -> {
            false
        }
    }
}

fun isTuna(session: Session): Boolean {
    return isTuna(session.getSettingsHostKey())

}

/**
 * The match is exact and case-sensitive, so "taws" gives false.
 */
fun isTuna(serverHostKey: String): Boolean =
    serverHostKey == "TAWS" || serverHostKey == "TDEV"


/**
 * The elvis fallback returns an empty string when the key was never written, so callers never get
 * null.
 */
fun getServerHostKey(context: Context): String {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString(ServerUtils.defaultHostKey, "") ?: ""
}

/**
 * apply() writes asynchronously. The Crashlytics custom key is set only while the session reports
 * analytics as enabled.
 */
fun setServerHostKey(context: Context, hostKey: String) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString(ServerUtils.defaultHostKey, hostKey).apply()
    if (Session(context).analyticsEnabled()) {
        FirebaseCrashlytics.getInstance().setCustomKey(CustomEvents.Ids.HOST_ID, hostKey)
    }
}


/**
 * An unknown or unset key returns an empty string rather than null.
 */
fun getServerHost(context: Context): String {
    return ServerUtils.serverIdToAddress[getServerHostKey(context)] ?: ""
}

/**
 * The language header is uppercased, so "en" is sent as "EN". The version header defaults to 2.
 */
fun buildRequest(url: String, lang: String = "", version: Int = 2): Request {
    return Request.Builder()
        .url(url)
        .header("language", lang.uppercase(Locale.getDefault()))
        .header("version", version.toString())
        .build()
}

/**
 * Tuna hosts use the same "/mobileHpo/" prefix here and in buildNewEndpoint; only other hosts
 * differ, using "/services/mobile/" here and "/mobile/" there.
 */
fun buildEndpoint(host: String, session: Session) =
    if (isTuna(session)) "$host/mobileHpo/"
    else "$host/services/mobile/"

fun buildNewEndpoint(host: String, session: Session) =
    if (isTuna(session)) "$host/mobileHpo/"
    else "$host/mobile/"

/**
 * Takes the tuna flag as a parameter instead of a Session and picks the same prefix buildEndpoint
 * would. For example, host "h" with isTuna false gives
 * "h/services/mobile/generateToken?login=…&password=…".
 */
fun buildLogin(host: String, userId: String, password: String, isTuna: Boolean = false): String {
    return buildString {
        append(if (isTuna) "$host/mobileHpo/" else "$host/services/mobile/")
        append("generateToken?login=")
        append(encodeQueryValue(userId))
        append("&password=")
        append(buildPassword(password))
    }
}

fun buildHotelsUrl(session: Session): String {
    return buildEndpoint(session.selectedHotelHost, session) +
            "getUserHotels?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password)
}

/**
 * toID is the ezDate of the day after endTime. A start at ezDate 100 and an end at 106 send
 * fromID=100 and toID=107.
 */
fun buildKpisPeriodUrl(session: Session, startTime: DateTime, endTime: DateTime): String {
    val fromID = toEzDateID(startTime)
    val toID = toEzDateID(endTime.plusDays(1))
    // When fromID is zero or negative (a start on or before the reference day), both fromID and
    // toID are left out of the URL.
    return if (fromID > 0) {
        buildEndpoint(session.selectedHotelHost, session) +
                "getKPI?" +
                "login=" + encodeQueryValue(session.email) +
                "&password=" + buildPassword(session.password) +
                "&hotelID=" + session.selectedHotelId +
                "&fromID=" + fromID +
                "&toID=" + toID
    } else {
        buildEndpoint(session.selectedHotelHost, session) +
                "getKPI?" +
                "login=" + encodeQueryValue(session.email) +
                "&password=" + buildPassword(session.password) +
                "&hotelID=" + session.selectedHotelId
    }
}

/**
 * Sends a fixed month=0 and takes no date.
 */
fun buildGetCalendarAnalysisUrl(session: Session): String {
    return buildEndpoint(session.selectedHotelHost, session) +
            "getCalendar?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password) +
            "&hotelID=" + session.selectedHotelId +
            "&month=0"

}

fun buildGetCalendarViewUrl(session: Session, dateTime: DateTime?): String {
    // dayId stays null when no date is passed, and then no dayID parameter is added.
    val dayId = dateTime?.let { toEzDateID(it) }

    // The alert parameter is added only when a calendar KPI is selected and non-empty.
    return if (session.selectedCalendarKpi.isNullOrEmpty()) {
        buildEndpoint(session.selectedHotelHost, session) +
                "getCalendar?" +
                "login=" + encodeQueryValue(session.email) +
                "&password=" + buildPassword(session.password) +
                "&hotelID=" + session.selectedHotelId
    } else {
        buildEndpoint(session.selectedHotelHost, session) +
                "getCalendar?" +
                "login=" + encodeQueryValue(session.email) +
                "&password=" + buildPassword(session.password) +
                "&hotelID=" + session.selectedHotelId +
                "&alert=" + session.selectedCalendarKpi
    }.run {
        // The dayID parameter is appended after either branch, so it always comes last; for
        // example, "…&alert=K&dayID=12000".
        dayId?.let {
            "$this&dayID=${it}"
        } ?: this
    }
}

fun buildPreferenceUrl(session: Session): String {
    return buildEndpoint(session.selectedHotelHost, session) +
            "getPreference?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password)
}

/**
 * Each preference becomes one operation parameter. "name=value" is built with the value
 * lowercased, then URL-encoded as a whole, so "=" is sent as %3D. A null value is sent as "null",
 * and a null or empty list adds nothing.
 */
fun buildSetPreferenceUrl(session: Session, ezPrefDetails: List<EzPrefDetail>?): String {
    val options = buildString {
        ezPrefDetails?.forEach {
            append("&operation=${URLEncoder.encode("${it.name}=${it.value?.data.toString().lowercase()}", "UTF-8")}")
        }
    }
    return buildPreferenceUrl(session) + options
}

/**
 * operation is appended verbatim after the period URL, so it must carry its own leading "&" and
 * any encoding it needs.
 */
fun buildRecosUrl(session: Session, operation: String = ""): String {
    return buildRecosPeriodUrl(session) + operation
}

/**
 * Covers the selected date through seven days later and sends the type parameter twice, with
 * values 0 and 2.
 */
private fun buildRecosPeriodUrl(session: Session): String {
    return buildEndpoint(session.selectedHotelHost, session) +
            "getReco?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password) +
            "&hotelID=" + session.selectedHotelId +
            "&fromID=" + toEzDateID(session.getSelectedDate()) +
            "&toID=" + toEzDateID(session.getSelectedDate().plusDays(7)) +
            "&type=0&type=2"
}

fun buildSimpleOccupancyUrl(session: Session, date: DateTime): String {
    val today = session.hotelToday
    // Clamps the start to hotelToday when the requested date is earlier, so past dates are never
    // requested; the window then runs two months from that start.
    val start = if (today.isAfter(date)) today else date
    val fromID = toEzDateID(start)
    val toID = toEzDateID(start.plusMonths(2))
    return buildNewEndpoint(session.selectedHotelHost, session) +
            "getSimpleCalendar?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password) +
            "&hotelID=" + session.selectedHotelId +
            "&fromID=" + fromID +
            "&toID=" + toID
}


/**
 * Requests a single day, the selected date, as dayID.
 */
fun buildCompetitorsDayUrl(session: Session) =
    buildNewEndpoint(session.selectedHotelHost, session) +
            "getCompetitors?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password) +
            "&hotelID=" + session.selectedHotelId +
            "&dayID=" + toEzDateID(session.getSelectedDate())


/**
 * The range is the selected date through six days later.
 */
fun buildCompetitorsPeriodUrl(session: Session): String {
    return buildNewEndpoint(session.selectedHotelHost, session) +
            "getCompetitors?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password) +
            "&hotelID=" + session.selectedHotelId +
            "&fromID=" + toEzDateID(session.getSelectedDate()) +
            "&toID=" + toEzDateID(session.getSelectedDate().plusDays(6))
}

/**
 * toID is the selected date plus oppListPeriod days, and at most 15 opportunities are requested.
 * The analysis parameter is added only when non-empty.
 */
fun buildOpportunitiesUrl(session: Session): String {
    val analysis = session.selectedOppAnal
    return buildNewEndpoint(session.selectedHotelHost, session) +
            "getOpportunities?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password) +
            "&hotelID=" + session.selectedHotelId +
            "&fromID=" + toEzDateID(session.getSelectedDate()) +
            "&toID=" + toEzDateID(session.getSelectedDate().plusDays(session.oppListPeriod)) +
            "&maxOpportunities=15" +
            (if (analysis.isNullOrEmpty()) "" else "&analysis=$analysis")

}

fun buildPrevUploadsUrl(session: Session): String {
    return buildNewEndpoint(session.selectedHotelHost, session) +
            "getPreviousUploads?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password) +
            "&hotelID=" + session.selectedHotelId
}

/**
 * fromDate starts as the hotel's today.
 */
fun buildGetUploadsUrl(session: Session): String {
    var fromDate = session.hotelToday
    val selDate = session.getSelectedDate()
    // When this check fails, the start moves to the first day of the month before the selected
    // date.
    if (!(selDate.year() == fromDate.year()
                && (selDate.monthOfYear() == fromDate.monthOfYear()
                || selDate.minusMonths(1).monthOfYear() == fromDate.monthOfYear()))
    ) {
        // today is neither in the selected month nor in the month before it
        fromDate = selDate.minusMonths(1).dayOfMonth().withMinimumValue()
    }
    // The window ends on the last day of the month two months after fromDate: a start of 1 Jun
    // ends 31 Aug, and a start of 10 Mar ends 31 May.
    val toDate = fromDate.plusMonths(2).dayOfMonth().withMaximumValue()
    val fromID = toEzDateID(fromDate)
    val toID = toEzDateID(toDate)
    return buildNewEndpoint(session.selectedHotelHost, session) +
            "getUploads?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password) +
            "&hotelID=" + session.selectedHotelId +
            "&uploadSystemID=" + session.uploadSystemsId +
            "&fromID=" + fromID +
            "&toID=" + toID

}


/**
 * A null upload is written as "uploadID=null".
 */
fun buildCancelUploadUrl(session: Session, system: Int, upload: Int?): String {
    return buildNewEndpoint(session.selectedHotelHost, session) +
            "cancelUpload?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password) +
            "&hotelID=" + session.selectedHotelId +
            "&uploadSystemID=" + system +
            "&uploadID=" + upload
}


/**
 * The days list is turned into a comma-separated run with no brackets or spaces, so [5000, 5001]
 * becomes "5000,5001" and an empty list becomes an empty value.
 */
fun buildUploadUrl(session: Session, uploadSystemId: Int, ezdays: List<Int>): String {
    return buildNewEndpoint(session.selectedHotelHost, session) +
            "doUpload?" +
            "login=" + encodeQueryValue(session.email) +
            "&password=" + buildPassword(session.password) +
            "&hotelID=" + session.selectedHotelId +
            "&uploadSystemID=" + uploadSystemId +
            "&days=" + ezdays.toJsonArray().toString().removeSurrounding("[", "]").replace(" ", "")
}


/**
 * Uses form-style UTF-8 encoding, so spaces become "+" and reserved characters become %XX escapes.
 */
fun buildPassword(password: String): String {
    return URLEncoder.encode(password, "UTF-8")
}

/**
 * A null value is first turned into the text "null" by toString, then encoded.
 */
private fun encodeQueryValue(value: String?): String {
    return URLEncoder.encode(value.toString(), "UTF-8")
}


/**
 * Runs the request synchronously on the calling thread, which on Android must not be the main
 * thread. T is reified so Gson gets the concrete response class. The result is always a
 * ConnectResult paired with the parsed body on success or null otherwise, and the listed
 * exceptions are turned into result codes instead of being thrown.
 */
inline fun <reified T : ServerResponse> makeRequest(request: Request, ignoreUser: Boolean = false): Pair<ConnectResult, T?> {
    try {


        // A new client is built for every call with 30-second connect, read and write timeouts and
        // connection-failure retry on; a ping interval of 0 turns pings off.
        val newClient = OkHttpClient.Builder().apply {
            this.retryOnConnectionFailure(true)
            this.connectTimeout(30, TimeUnit.SECONDS)
            this.readTimeout(30, TimeUnit.SECONDS)
            this.writeTimeout(30, TimeUnit.SECONDS)
            this.pingInterval(0, TimeUnit.SECONDS)
        }.build()

        val response = newClient.newCall(request).execute()


        when (response.code()) {
            in 200..300 -> {
                // A missing body leads Gson to return null, which then fails the user check below
                // unless ignoreUser is set.
                val body = response.body()?.string()
                val obj = Gson().fromJson<T>(body, T::class.java)
                // A parsed body without a user is reported as SERVER_403. With ignoreUser set, OK
                // is returned even when obj is null.
                return if (!ignoreUser && obj?.user == null) {
                    Pair(ConnectResult.SERVER_403, null)
                } else {
                    Pair(ConnectResult.OK, obj)
                }
            }
            400 -> {
                return Pair(ConnectResult.SERVER_400, null)
            }
            403 -> {
                return Pair(ConnectResult.SERVER_403, null)
            }
            404 -> {
                return Pair(ConnectResult.SERVER_404, null)
            }
            405 -> {
                return Pair(ConnectResult.SERVER_405, null)
            }

            503 -> {
                return Pair(ConnectResult.SERVER_503, null)
            }
            304 -> {
                return Pair(ConnectResult.SERVER_304, null)
            }
            else -> {
                return Pair(ConnectResult.SERVER_500, null)
            }
        }
    } catch (jsonException: JsonSyntaxException) {
        Log.e("request", jsonException.toString())
        return Pair(ConnectResult.SERVER_404, null)

    } catch (networkException: UnknownHostException) {
        return Pair(ConnectResult.BAD_HOST, null)
    } catch (networkException: IOException) {
        Log.e("request", networkException.toString())
        return Pair(ConnectResult.SERVER_503, null)
    }
}
