/*
 * Keeps the signed-in user's session in the app's default SharedPreferences: credentials, the
 * selected hotel, the selected date range, screen choices, tooltip flags and analytics consent.
 * Each accessor reads or writes its own key, and writes go through apply(). Several getters fall
 * back on other keys: the selected date falls back on the hotel snapshot date, and the end date
 * falls back on the selected date. Date reads therefore depend on what setSelectedHotel or
 * updateHotel last stored. Hotel and date changes are also copied to Crashlytics custom keys, and
 * logout wipes everything except a fixed set of values that it restores.
 */
package com.branerix.ezrms.prefs

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import androidx.annotation.StringRes
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.branerix.ezrms.data.Hotel
import com.branerix.ezrms.data.IconStatus
import com.branerix.ezrms.data.ez.EzCurrentHotel
import com.branerix.ezrms.utils.CustomEvents
import com.branerix.ezrms.utils.ServerUtils
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.fromEzDate
import com.branerix.ezrms.utils.getServerHost
import com.branerix.ezrms.utils.getServerHostKey
import com.branerix.ezrms.utils.setServerHostKey
import com.branerix.ezrms.utils.startOfDay
import com.branerix.ezrms.utils.toEzDateID
import com.branerix.ezrms.utils.toIconStatus
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone

class Session(val context: Context) {

    private val analyticsAskedKey = "analyticsAskedKey"

    /**
     * Every member reads and writes this one preferences file, so keys must stay unique across the
     * whole class.
     */
    private var prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    var version: Int
        get() {
            return prefs.getInt("versionCode", 0)
        }
        set(versionCode) {
            prefs.edit().putInt("versionCode", versionCode).apply()
        }

    fun updateVersion() {
        // versionCode is the integer build number from the installed package; it is kept through
        // logout so it survives a wipe.
        val info: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        version = info.versionCode
    }

    var email: String
        get() = prefs.getString("emailKey", "") ?: ""
        set(value) {
            prefs.edit().putString("emailKey", value).apply()
        }

    /**
     * Returns -1 when nothing has been stored yet.
     */
    var uploadSystemsId: Int
        get() = prefs.getInt("uploadSystemId", -1)
        set(value) {
            prefs.edit().putInt("uploadSystemId", value).apply()
        }

    var name: String
        get() = prefs.getString("nameKey", "") ?: ""
        set(value) {
            prefs.edit().putString("nameKey", value).apply()
        }

    var password: String
        get() = prefs.getString("pwdKey", "") ?: ""
        set(value) {
            prefs.edit().putString("pwdKey", value).apply()
        }


    /**
     * Only ever sets the flag to true; it is cleared just by the full wipe in logout, which does
     * not restore it.
     */
    fun authenticated() {
        prefs.edit().putBoolean("authKey", true).apply()
    }

    val isAuthenticated: Boolean
        get() = prefs.getBoolean("authKey", false)

    val selectedHotelId: Int
        get() = prefs.getInt("hotelIdKey", -1)

    val selectedHotelName: String
        get() = prefs.getString("hotelNameKey", "N/A") ?: "N/A"

    /**
     * The stored value is an enum ordinal, so reordering IconStatus entries would change which
     * status an existing stored value maps to.
     */
    val selectedHotelStatus: IconStatus
        get() = IconStatus.values()[prefs.getInt("hotelStatusKey", IconStatus.NONE.ordinal)]

    val selectedHotelHost: String
        get() {
            val defaultHost: String = getServerHost(context)
            // The scheme of the configured default host decides the scheme for a stored host that
            // lacks one.
            val prefix = if (defaultHost.startsWith("http://")) {
                "http://"
            } else {
                "https://"
            }

            return (prefs.getString("hotelIdHost", defaultHost) ?: defaultHost).let {
                if (it.startsWith("http")) {
                    it
                } else {
                    "$prefix$it"
                }
            }
        }

    /**
     * Writes all hotel keys in one editor, so they land together with a single apply(). Optional
     * snapshot and today values are removed when null, so stale dates from a previous hotel do not
     * linger. Passing null removes every hotel key written here and resets the crash keys.
     */
    fun setSelectedHotel(hotel: Hotel?) {
        val editor = prefs.edit()

        if (hotel != null) {
            addCrashInfoHotel(hotel)
            editor.putInt("hotelIdKey", hotel.id)
            editor.putInt("hotelStatusKey", hotel.getIconStatus().ordinal)
            editor.putString("hotelNameKey", hotel.name)
            editor.putString("hotelIdHost", hotel.host)
            if (hotel.snapshot != null) {
                editor.putInt("hSnapKey", hotel.snapshot)
            } else {
                editor.remove("hSnapKey")
            }
            if (hotel.today != null) {
                editor.putInt("hTodayCVKey", hotel.today)
            } else {
                editor.remove("hTodayCVKey")
            }
        } else {
            addCrashInfoHotel(null)
            editor.remove("hotelIdKey")
            editor.remove("hotelNameKey")
            editor.remove("hotelStatusKey")
            editor.remove("hotelIdHost")
            editor.remove("hSnapKey")
            editor.remove("hTodayCVKey")
        }
        editor.apply()
    }

    /**
     * Crash keys are set only when the user has enabled analytics. A null hotel records id -1 and
     * empty name and host.
     */
    private fun addCrashInfoHotel(hotel: Hotel?) {
        if (analyticsEnabled()) {
            FirebaseCrashlytics.getInstance().setCustomKey(CustomEvents.Ids.HOTEL_ID, hotel?.id ?: -1)
            FirebaseCrashlytics.getInstance().setCustomKey(CustomEvents.Ids.HOTEL_NAME, hotel?.name ?: "")
            FirebaseCrashlytics.getInstance().setCustomKey(CustomEvents.Ids.HOTEL_HOST, hotel?.host ?: "")
        }
    }

    /*
     * RECOs keep track of where the user came from (either Best List page or Best cal page)
     */

    var cameFromBestList: Boolean
        get() = prefs.getBoolean("recosFromBestList", false)
        set(came) {
            prefs.edit().putBoolean("recosFromBestList", came).apply()
        }

    /**
     * Removes both origin flags at once, so both getters read false afterwards.
     */
    fun clearNavigationOpp() {
        prefs.edit().apply {
            remove("recosFromBestList")
            remove("recosFromBestCal")
        }.apply()
    }

    var cameFromBestCal: Boolean
        get() = prefs.getBoolean("recosFromBestCal", false)
        set(came) {
            prefs.edit().putBoolean("recosFromBestCal", came).apply()
        }

    var oppListPeriodSelection: Int
        get() = prefs.getInt("oppListPeriodSelectionId", 0)
        set(id) {
            prefs.edit().putInt("oppListPeriodSelectionId", id).apply()
        }

    /**
     * Turns the stored selection index into a period length: index 2 gives 90, and any unknown
     * index such as 7 gives the same 30 as index 0.
     */
    val oppListPeriod: Int
        get() {
            val id: Int = prefs.getInt("oppListPeriodSelectionId", 0)
            return when (id) {
                0 -> 30
                1 -> 60
                2 -> 90
                3 -> 365
                else -> 30
            }
        }


    /**
     * When "dateKey" exists, its stored value is returned. Otherwise the hotel snapshot date is
     * used, and with no snapshot either the result is epoch 0 in UTC.
     */
    fun getSelectedDate(defaultMillis: Long = 0): DateTime {
        return if (prefs.contains("dateKey")) {
            DateTime(prefs.getLong("dateKey", defaultMillis), DateTimeZone.UTC)
        } else {
            hotelSnapshotDate?.let {
                DateTime(prefs.getLong("dateKey", it.millis), DateTimeZone.UTC)
            } ?: DateTime(0, DateTimeZone.UTC)
        }
    }

    fun clearSelectedDate() {
        removeKey("dateKey")
        FirebaseCrashlytics.getInstance().setCustomKey(CustomEvents.Ids.DATE_START, -1)
    }

    /**
     * Setting the start also moves the end date to the same day, so every new selection begins as
     * a one-day range.
     */
    fun setSelectedDate(date: DateTime) {
        prefs.edit().putLong("dateKey", date.startOfDay().millis).apply()
        endDate = date
        FirebaseCrashlytics.getInstance().setCustomKey(CustomEvents.Ids.DATE_START, date.toEzDateID())
    }

    var endDate: DateTime
        get() {
            // With no stored end, the range collapses to the selected start date.
            return if (prefs.contains("dateEndKey")) {
                DateTime(prefs.getLong("dateEndKey", 0), DateTimeZone.UTC)
            } else {
                getSelectedDate()
            }
        }
        set(date) {
            prefs.edit().putLong("dateEndKey", date.startOfDay().millis).apply()
            FirebaseCrashlytics.getInstance().setCustomKey(CustomEvents.Ids.DATE_END, date.toEzDateID())
        }


    private fun clearEndDate() {
        prefs.edit().remove("dateEndKey").apply()
        FirebaseCrashlytics.getInstance().setCustomKey(CustomEvents.Ids.DATE_END, -1)
    }

    fun getRecosStartOrDefault(date: DateTime): DateTime {
        val defaultDate: DateTime  = date.startOfDay()
        // Takes the later of the given day and the selected date, and uses it only when no recos
        // start has been stored.
        val startDate = if (defaultDate.isAfter(getSelectedDate())){
            defaultDate
        } else {
            getSelectedDate()
        }.millis


        // withDayOfWeek(MONDAY) moves the result to the Monday of the same ISO week. A stored or
        // default Wednesday therefore comes back as the Monday two days before.
        return DateTime(prefs.getLong("dateRecosStartKey", startDate),DateTimeZone.UTC).withDayOfWeek(DateTimeConstants.MONDAY)
    }

    fun setRecosStart(date: DateTime) {
        prefs.edit().putLong("dateRecosStartKey", date.startOfDay().millis).apply()
    }

    fun clearRecosStart() {
        prefs.edit().remove("dateRecosStartKey").apply()
    }

    val hotelSnapshotDate: DateTime?
        get() = if (prefs.contains("hSnapKey")) {
            // The snapshot is stored as an integer date and converted back with fromEzDate.
            prefs.getInt("hSnapKey", 0).fromEzDate()
        } else null

    fun clearHotelSnapshotDate() {
        prefs.edit().remove("hSnapKey").apply()
    }

    /**
     * Falls back to the start of the current UTC day when the hotel supplied no "today" value.
     */
    val hotelToday: DateTime
        get() = if (prefs.contains("hTodayCVKey")) {
            prefs.getInt("hTodayCVKey", 0).fromEzDate()
        } else {
            DateTime.now(DateTimeZone.UTC).startOfDay()
        }


    private fun clearHotelToday() {
        removeKey("hTodayCVKey")
    }

    var usePercentage: Boolean
        get() = prefs.getBoolean("percKey", true)
        set(bool) {
            prefs.edit().putBoolean("percKey", bool).apply()
        }

    var cVUsePercentage: Boolean
        get() = prefs.getBoolean("cvPercKey", true)
        set(bool) {
            prefs.edit().putBoolean("cvPercKey", bool).apply()
        }

    var frag: Frag
        get() {
            // valueOf throws IllegalArgumentException if the stored name is no longer a Frag
            // constant.
            val frag = prefs.getString("fragKey", Frag.KPIS.name)
            return Frag.valueOf(frag ?: Frag.KPIS.name)
        }
        set(frag) {
            prefs.edit().putString("fragKey", frag.name).apply()
        }


    var selectedCalendarKpi: String
        get() = prefs.getString("kpiCVKey", "") ?: ""
        set(analysis) {
            prefs.edit().putString("kpiCVKey", analysis).apply()
        }

    fun clearSelectedCalendarKpi() {
        prefs.edit().remove("kpiCVKey").apply()
    }


    /**
     * Used for single-key removals that need no other side effects.
     */
    private fun removeKey(key: String) {
        prefs.edit().remove(key).apply()
    }

    // This handles setAnalyticsCollectionEnabled
    fun setAnalyticsEnabled(analyticsEnabled: Boolean) {
        // Recording that the user was asked together with the answer lets analyticsAsked tell
        // "never asked" apart from "declined".
        prefs.edit().apply {
            putBoolean(analyticsAskedKey, true)
            putBoolean("analyticsKey", analyticsEnabled)
        }.apply()

        FirebaseAnalytics.getInstance(context)
            .setAnalyticsCollectionEnabled(analyticsEnabled)
    }

    fun analyticsEnabled(): Boolean {
        return prefs.getBoolean("analyticsKey", false)
    }

    fun analyticsAsked(): Boolean {
        return prefs.getBoolean(analyticsAskedKey, false)
    }

    /**
     * Keys are built from the enum ordinal, so inserting or reordering TooltipId entries would
     * attach existing stored flags to different tooltips.
     */
    private fun buildTooltipIdKey(tooltip: TooltipId): String {
        return "tooltipKey_${tooltip.ordinal}"
    }

    fun isTooltipEnabled(tooltip: TooltipId): Boolean {
        // A tooltip counts as enabled until a false value has been written for it.
        return prefs.getBoolean(buildTooltipIdKey(tooltip), true)
    }

    fun disableTooltip(tooltip: TooltipId) {
        prefs.edit().putBoolean(buildTooltipIdKey(tooltip), false).apply()
    }

    val isRecosEzrmsLinesEnabled: Boolean
        get() = prefs.getBoolean("recosEzrmsLines", false)

    fun setRecosEzrmsLines(enabled: Boolean) {
        prefs.edit().putBoolean("recosEzrmsLines", enabled).apply()
    }

    val isRecosKpiLinesEnabled: Boolean
        get() = prefs.getBoolean("recosKpiLines", false)

    fun setRecosKpiLines(enabled: Boolean) {
        prefs.edit().putBoolean("recosKpiLines", enabled).apply()
    }

    var selectedOppAnal: String
        get() = prefs.getString("oppAnalKey", "") ?: ""
        set(analysis) {
            prefs.edit().putString("oppAnalKey", analysis).apply()
        }


    /**
     * Removing each tooltip's key brings back the default of true, which re-enables every tooltip.
     */
    fun setAllTooltipsEnabled() {
        // Put each enabled
        prefs.edit().apply {
            TooltipId.values().map { tip ->
                remove(buildTooltipIdKey(tip)).apply()
            }
        }.apply()
    }

    /**
     * Read by logout before the wipe, so that dismissed tooltips stay dismissed afterwards.
     */
    private val allDisabledTooltips: List<TooltipId>
        get() = TooltipId.values().filterNot {
            isTooltipEnabled(it)
        }

    /**
     * Holds a string resource id, or -1 when no error is pending.
     */
    @get:StringRes
    var error: Int
        get() = prefs.getInt("errorIdKey", -1)
        set(error) {
            prefs.edit().putInt("errorIdKey", error).apply()
        }

    fun clearError() {
        removeKey("errorIdKey")
    }

    val notification: Pair<String, SnackType>
        get() {
            val message = prefs.getString("uploadNotificationKey", "N/A") ?: "N/A"
            // valueOf throws if the stored type name is not a SnackType constant. When nothing is
            // stored, the result is "N/A" with INFO.
            val snackType = SnackType.valueOf(
                prefs.getString("uploadNotificationTypeKey", SnackType.INFO.name) ?: SnackType.INFO.name
            )
            return Pair(message, snackType)
        }

    fun setNotification(message: String, type: SnackType) {
        prefs.edit().apply {
            putString("uploadNotificationKey", message)
            putString("uploadNotificationTypeKey", type.name)
        }.apply()
    }

    fun clearNotification() {
        prefs.edit().apply {
            remove("uploadNotificationKey")
            remove("uploadNotificationTypeKey")
        }.apply()
    }

    private fun clear() {
        prefs.edit().clear().apply()
    }

    /**
     * Every value to keep must be read before clear(), because clear() wipes the whole preferences
     * file. Values not captured here, such as the hotel, dates, screen choices and the
     * authenticated flag, are lost.
     */
    fun logout() {
        val email = email
        val name = name
        val pwd = password
        val host = getServerHostKey(context)
        val analyticsAsked = analyticsAsked()
        val analyticsOn = analyticsEnabled()
        val tooltips = allDisabledTooltips
        val version = version
        clear()

        // Analytics consent is written back only if the user had answered, so an unanswered prompt
        // stays unanswered. Restoring it also sets Firebase collection again.
        if (analyticsAsked)
            setAnalyticsEnabled(analyticsOn)

        tooltips.forEach {
            disableTooltip(it)
        }

        this.name = name
        this.email = email
        this.password = pwd
        setServerHostKey(context, host)

        this.version = version
    }

    /**
     * Drops the snapshot, today and date-range keys, so later reads fall back to their defaults:
     * epoch 0 for the selected date and the current UTC day for hotel today. The screen also
     * returns to KPIS.
     */
    fun setToLatestSnap() {
        clearHotelSnapshotDate()
        clearHotelToday()
        clearSelectedDate()
        clearSelectedCalendarKpi()
        clearEndDate()
        frag = Frag.KPIS
    }

    /**
     * Unlike setSelectedHotel, this leaves the stored host and the Crashlytics keys as they are.
     * It also records whether the hotel's modules include "recos". A null hotel changes nothing.
     */
    fun updateHotel(ezhotel: EzCurrentHotel?) {
        ezhotel?.let { h ->
            with(prefs.edit()) {
                putInt("hotelIdKey", h.id)
                putInt("hotelStatusKey", toIconStatus(h.labelToStatus()).ordinal)
                putString("hotelNameKey", h.name)
                putBoolean("hotelRecos", h.modules?.contains("recos") == true)
                if (h.snapshot != null) {
                    putInt("hSnapKey", h.snapshot)
                } else {
                    remove("hSnapKey")
                }
                if (h.today != null) {
                    putInt("hTodayCVKey", h.today)
                } else {
                    remove("hTodayCVKey")
                }
                apply()
            }
        }
    }

    /**
     * Reflects the last updateHotel call; setSelectedHotel neither writes nor removes this flag.
     */
    fun hotelRecosAvailable(): Boolean {
        return prefs.getBoolean("hotelRecos", false)
    }

    /**
     * Returns an empty string when no host has been stored under this key.
     */
    fun getSettingsHostKey(): String {
        return prefs.getString(ServerUtils.defaultHostKey, "") ?: ""
    }
}
