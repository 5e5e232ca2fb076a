/*
 * Lists the tooltips the app can show, each tied to the string resource holding its message.
 * Session stores each tooltip's dismissed state under a key built from the constant's ordinal, so
 * the order of constants is part of the stored data. NONE stands for a tooltip without an ID.
 */
package com.branerix.ezrms.prefs

import androidx.annotation.StringRes
import com.branerix.ezrms.R

/**
 * Constants may share a message: CAL_TORECOS and OPP_TORECOS use the same string, but their
 * ordinals differ, so each is dismissed separately.
 */
enum class TooltipId(@StringRes val messageId: Int) {
    KPI_DATE(R.string.dateTooltip),
    KPI_PICKUP(R.string.pickupTooltip),
    KPI_CARD(R.string.cardTooltip),
    KPI_HOTEL(R.string.hotelTooltip),

    CAL_TORECOS(R.string.navigateToRecosTooltip),

    OPP_EXPAND(R.string.expandKpiTooltip),
    OPP_TORECOS(R.string.navigateToRecosTooltip),
    OPP_HORIZON(R.string.changeHorizonTooltip),
    OPP_FROMDATE(R.string.changeFromDateTooltip),
    OPP_CALNAV(R.string.navigateToCalendarTooltip),

    RECO_WARN_SAVE(R.string.reco_warn_saving),
    RECO_INFO_LONG(R.string.reco_info_long),
    RECO_CALENDAR_TITLE(R.string.reco_calendar_title),
    RECO_TAP_LEVEL(R.string.reco_tap_level),
    RECO_TAP_PRICE(R.string.reco_tap_price),
    RECO_TAP_BID(R.string.reco_tap_bid),
    RECO_TAP_LOS(R.string.reco_tap_los),
    RECO_SHOW_EZRMS(R.string.reco_tap_ezrms),
    RECO_SHOW_KPIS(R.string.reco_tap_kpis),
    RECO_COMPETITORS(R.string.reco_competitors),
    RECO_UPLOADS(R.string.reco_uploads),
    RECO_PREV_UPLOADS(R.string.reco_prev_uploads),

    // To handle tooltips without an ID
    NONE(R.string.empty)
}
