/*
 * Maps the server's JSON replies onto a sealed family of Gson-annotated response types, each of
 * which exposes the current user. KpisOld turns its raw KPI payload into a Kpis reply that the
 * rest of the app can show. In toKpis, each raw KPI is sorted by case-insensitive substrings of
 * its item names: "otb" or "act" give the main value, "diff" gives a variation, and any other name
 * is a comparison row. Charts are built through toCharts/collectGraph and
 * toChartsPickup/collectLines, and every point passes through createDataEntry. The result depends
 * on the order of the input list, because a "Revenues" entry reads data from a "Room Revenue"
 * entry that was added before it.
 */
package com.branerix.ezrms.data

import android.graphics.Color
import android.util.Log

import com.google.gson.annotations.SerializedName
import com.branerix.ezrms.R
import com.branerix.ezrms.data.ez.Analysis
import com.branerix.ezrms.data.ez.ArrayChart
import com.branerix.ezrms.data.ez.DataAnalysis
import com.branerix.ezrms.data.ez.DataCalendar
import com.branerix.ezrms.data.ez.DataKpi
import com.branerix.ezrms.data.ez.DataRecos
import com.branerix.ezrms.data.ez.EzCurrentHotel
import com.branerix.ezrms.data.ez.EzHotel
import com.branerix.ezrms.data.ez.EzKpiComp
import com.branerix.ezrms.data.ez.EzPickupChart
import com.branerix.ezrms.data.ez.EzPoint
import com.branerix.ezrms.data.ez.EzPrefs
import com.branerix.ezrms.data.ez.EzRevenue
import com.branerix.ezrms.data.ez.EzUser
import com.branerix.ezrms.data.ez.EzValues
import com.branerix.ezrms.data.ez.PickupArrayChart

import java.util.Locale

sealed class ServerResponse {

    /**
     * Every subclass maps this from the "currentUser" key except Kpis, which reads it from "user".
     */
    abstract val user: EzUser?

    data class Ignore(
            @SerializedName("currentUser") override val user: EzUser?) : ServerResponse()

    data class DoUpload(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("uploadSystemMessages") val uploadSystemMessages: List<UploadSystemMsg>?) : ServerResponse()

    data class GetUploads(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("currentHotel") val hotel: EzCurrentHotel,
            @SerializedName("days") val days: List<UploadDay>,
            @SerializedName("legend") val legends: List<UploadLegend>,
            @SerializedName("systems") val systems: List<UploadSystem>) : ServerResponse()

    data class PreviousUploads(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("currentHotel") val hotel: EzCurrentHotel,
            @SerializedName("systems") val system: List<UploadSystem>) : ServerResponse()

    data class Opportunities(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("currentHotel") val hotel: EzCurrentHotel,
            @SerializedName("currency") val currency: String,
            @SerializedName("currencyKpis") val currencyKpis: String,
            @SerializedName("kpis") val kpis: List<String>,
            @SerializedName("days") val days: List<OpportunityDay>,
            @SerializedName("analysis") val analysis: List<String>,
            @SerializedName("analysisSelected") val analysisSelected: Int) : ServerResponse()

    data class EzCompetitors(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("currency") val currency: String,
            @SerializedName("competitors") val competitors: List<String>,
            @SerializedName("channels") val channels: List<String>,
            @SerializedName("competeSnapshotDate") val competeSnapshotDate: Int,
            @SerializedName("days") val days: List<CompetitorDay>) : ServerResponse()

    data class EzRecos(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("currentHotel") val hotel: EzCurrentHotel,
            @SerializedName("data") val data: DataRecos) : ServerResponse()

    data class EzPreferences(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("preferences") val preferences: List<EzPrefs>?) : ServerResponse()

    data class SimpleCalendar(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("currentHotel") val hotel: EzCurrentHotel,
            @SerializedName("days") val days: List<SimpleCalendarDay>) : ServerResponse()

    /**
     * The analysis field has no SerializedName, so Gson matches it by its field name, "analysis".
     */
    data class CalendarDashboard(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("currentHotel") val hotel: EzCurrentHotel,
            @SerializedName("data") val data: DataCalendar,
            val analysis: List<Analysis>?) : ServerResponse()

    data class CalendarAnalysis(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("currentHotel") val hotel: EzCurrentHotel,
            @SerializedName("data") val data: DataAnalysis) : ServerResponse()

    data class Login(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("eztoken") val token: String) : ServerResponse() {

        // Joins the user's string form with the token into one line.
        override fun toString(): String {
            return "" + user + " token:$ " + token
        }
    }

    data class HotelsOld(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("hotels") var hotels: List<EzHotel>) : ServerResponse() {

    }

    /**
     * Uses the keys "user", "hotel", "type" and "data", which differ from the "current…" keys used
     * by the other replies.
     */
    data class Kpis(
            @SerializedName("user") override val user: EzUser?,
            @SerializedName("hotel") val hotel: EzCurrentHotel,
            @SerializedName("type") val type: KpiType?,
            @SerializedName("data") val kpis: List<Kpi>?) : ServerResponse() {

        override fun toString(): String {
            return "" + user + " kpiType: " + type + " data:/n " + kpis
        }
    }

    data class KpisOld(
            @SerializedName("currentUser") override val user: EzUser?,
            @SerializedName("currentHotel") val hotel: EzCurrentHotel,
            @SerializedName("data") val data: DataKpi?): ServerResponse() {

        /**
         * Builds one Kpi per raw entry that fits one of two branches and skips any other entry.
         * The returned Kpis reuses this reply's user and hotel.
         */
        fun toKpis(): Kpis {
            val kpis: MutableList<Kpi> = mutableListOf()
            // Starts as OTB, and each two-period entry overwrites it, so the last such entry
            // decides the type; with no such entry the type stays OTB.
            var kpiType = KpiType.OTB

            // A null data or kpis list yields an empty Kpis list; an entry whose values list is
            // empty throws at values[0].
            data?.kpis?.forEach { ezKpi ->
                val valuesPeriod1 = ezKpi.values[0]

                val isPct1 = valuesPeriod1.unit.contains("%")
                val isOccupancy = ezKpi.kpi.lowercase(Locale.getDefault()).contains("occupancy")

                // Takes the two-period path only when one of the first two periods has a "%" unit.
                // Entries with two or more periods and no "%" unit fall through both branches and
                // are dropped.
                if (ezKpi.values.size > 1 && (isPct1 || ezKpi.values[1].unit.contains("%"))) {
                    // Reads the name of the first data item of period one; an empty data list
                    // throws here.
                    kpiType = if (valuesPeriod1.data[0].name.contains("OTB")) KpiType.OTB else KpiType.ACT

                    val kpiValues1: List<EzKpiComp>
                    val kpiValues2: List<EzKpiComp>
                    val unit1: String

                    // Makes the percentage period the primary one. For example, if values[0].unit
                    // is "€" and values[1].unit is "%", then kpiValues1 is values[1].data and
                    // unit1 is "%".
                    if (isPct1) {
                        kpiValues1 = valuesPeriod1.data
                        kpiValues2 = ezKpi.values[1].data
                        unit1 = valuesPeriod1.unit
                    } else {
                        kpiValues1 = ezKpi.values[1].data
                        kpiValues2 = valuesPeriod1.data
                        unit1 = ezKpi.values[1].unit
                    }

                    // The main value and first variation come from the primary period;
                    // valuePeriod2 and the second variation come from the other period.
                    val (value, figure) = getValue(kpiValues1)
                    val (variation1, figureVar1) = getVariationAndFigure(kpiValues1)
                    val valuePeriod2 = getFigure(kpiValues2)
                    val (variation2, figureVar2) = getVariationAndFigure(kpiValues2)
                    // Pairs the comparison rows of the two periods by position.
                    val comparison = toOccupancyComparisonList(kpiValues1, kpiValues2)
                    // Revenue rows always come from values[0], even when the periods were swapped
                    // above.
                    val revenues = toRevenueList(valuesPeriod1.data)
                    val combined = toCharts(isOccupancy, ezKpi.graph)
                    // Collects each chart dataset's point count only to write it to the debug log.
                    val combinedSizes = combined?.flatMap { it.datasets }?.map { "dataset point sizes: ${it?.points?.size}" }
                    Log.d("ServerResponse combined", "${ezKpi.kpi} size ${combined?.size} $combinedSizes")
                    val pickupChart = toChartsPickup(isOccupancy, ezKpi.pickup)
                    val pickupSizes = pickupChart?.flatMap { it.datasets }?.map { "dataset point sizes: ${it?.points?.size}" }
                    Log.d("ServerResponse pickup", "${ezKpi.kpi} size ${pickupChart?.size} $pickupSizes")
                    kpis.add(Kpi(ezKpi.kpi, ezKpi.label, unit1, value, figure, variation1, figureVar1, valuePeriod2, variation2, figureVar2, hotel.snapshot, comparison, revenues, combined, pickupChart))
                } else if (ezKpi.values.size == 1) {
                    val (value, figure) = getValue(valuesPeriod1.data)
                    val (variation1, figureVar1) = getVariationAndFigure(valuesPeriod1.data)
                    val valuePeriod2 = getFigure(valuesPeriod1.data)
                    val (variation2, figureVar2) = getVariationAndFigure(valuesPeriod1.data)
                    val comparison = toComparisonList(valuesPeriod1.data)
                    // Places the period legend row at index 0, ahead of the revenue rows.
                    val revenues = toRevenueList(valuesPeriod1.data).apply { add(0, getRevenueLegend(valuesPeriod1)) }
                    val combined = toCharts(isOccupancy, ezKpi.graph)
                    val combinedSizes = combined?.flatMap { it.datasets }?.map { "dataset point sizes: ${it?.points?.size}" }
                    Log.d("ServerResponse combined", "${ezKpi.kpi} size ${combined?.size} $combinedSizes")
                    val pickupChart = toChartsPickup(isOccupancy, ezKpi.pickup)
                    val pickupSizes = pickupChart?.flatMap { it.datasets }?.map { "dataset point sizes: ${it?.points?.size}" }
                    Log.d("ServerResponse pickup", "${ezKpi.kpi} size ${pickupChart?.size} $pickupSizes")
                    // Inserts the room revenue row at index 1, taking its labels from the legend
                    // at index 0. If no "Room Revenue" Kpi was added earlier, the row gets empty
                    // strings and 0f.
                    if (ezKpi.kpi == "Revenues") {
                        val rooms = kpis.firstOrNull { it.id == "Room Revenue" }
                        revenues.add(1, EzRevenue(rooms?.name?:"", revenues[0].otbLabel, rooms?.valueRaw?:0f, rooms?.value?:"", revenues[0].lyLabel, rooms?.comparison?.firstOrNull { it.name == "LY" }?.valueRaw?:0f, rooms?.comparison?.firstOrNull { it.name == "LY" }?.value?:""))
                    }
                    kpis.add(Kpi(ezKpi.kpi, ezKpi.label, valuesPeriod1.unit, value, figure, variation1, figureVar1, valuePeriod2, variation2, figureVar2, hotel.snapshot, comparison, revenues, combined, pickupChart))
                }
            }

            return Kpis(user, hotel, kpiType, kpis)
        }

        /**
         * Reads only the first two periods. The first supplies the OTB name and label and the
         * second the LY name and label; a missing period keeps the "N/A" or "LY" default. Both raw
         * amounts are 0f.
         */
        private fun getRevenueLegend(value: EzValues): EzRevenue {
            var otbValueStr = "N/A"
            var otbLabel = "N/A"
            var lyLabel = "LY"
            var lyValueStr = "LY"

            val periods = value.periods
            if (!periods.isNullOrEmpty()) {
                periods.forEachIndexed { i, legend ->
                    when (i) {
                        0 -> {
                            otbLabel = legend.name
                            otbValueStr = legend.label
                        }
                        1 -> {
                            lyLabel = legend.name
                            lyValueStr = legend.label
                        }
                    }
                }
            }

            return EzRevenue("", otbLabel, 0f, otbValueStr, lyLabel, 0f, lyValueStr)
        }

        /**
         * For an occupancy KPI, keeps every graph and scales those with "%" units by 100. Other
         * KPIs drop "%" graphs and keep the rest unscaled. A null graph list gives null.
         */
        private fun toCharts(isOccupancy: Boolean, graph: List<ArrayChart>?) =
                if (isOccupancy) graph?.map { chart ->
                    collectGraph(chart.unit.contains("%"), chart)
                }
                else graph?.filter { !it.unit.contains("%") }?.map {
                    collectGraph(false, it)
                }

        private fun collectGraph(isPercentage : Boolean, g: ArrayChart): Chart {
            // Converts fractional figures to percent; for example, a figure of 0.85 becomes 85.
            val multiplier = if(isPercentage) 100 else 1
            val sets =
                g.data.map { chart ->
                    val entries = chart.points.mapIndexed { index, p -> createDataEntry(p, index, multiplier) }
                    // Drops entries whose value string is null or empty, so those points leave
                    // gaps instead of plotting as zero. Every set here is white.
                    DataSet(chart.name, Color.WHITE, entries.filter { !it.filter })
                }

            return Chart(isPercentage, sets)
        }

        /**
         * Applies the same occupancy and "%" rule as toCharts, to the pickup charts.
         */
        private fun toChartsPickup(isOccupancy: Boolean, pickup: List<EzPickupChart>?) = if (isOccupancy) pickup?.map { chart -> collectLines(chart, chart.unit.contains("%")) } else pickup?.filter { !it.unit.contains("%") }?.map { collectLines(it, false) }

        /**
         * Puts all "OTB" datasets first and then all "LY" datasets. Data items with any other name
         * are ignored.
         */
        private fun collectLines(p:EzPickupChart, isPercentage: Boolean): Chart {
            val otb = p.data.filter { it.name == "OTB" }
                .flatMap { collectOTB(it, isPercentage) }
            val ly = p.data.filter { it.name == "LY" }
                .flatMap { collectLY(it, isPercentage) }

            val sets = mutableListOf<DataSet>()
                .apply { addAll(otb) }
                .apply { addAll(ly) }
            return Chart(isPercentage, sets)
        }

        /**
         * Unlike collectGraph, this does not drop entries flagged by createDataEntry.
         */
        private fun collectOTB(data: PickupArrayChart, isPercentage: Boolean): List<DataSet> {

            val multiplier = if (isPercentage) 100 else 1

            val otb = data.otb?.points?.mapIndexed { index, p ->
                createDataEntry(p, index, multiplier)
            }

            // Used as the forecast label only when the forecast has none of its own.
            val name = "FCST"

            val label = data.forecast?.label ?: name

            val forecast = data.forecast?.points?.mapIndexed { index, p ->
                createDataEntry(p, index, multiplier)
            }

            // When both series exist, the last OTB point is prepended to the forecast so the two
            // lines meet. An empty but non-null otb list throws at last().
            return if (otb != null && forecast != null)
                listOf(
                    DataSet(data.label, R.color.soho_xi_amber_3, otb),
                    DataSet(label, R.color.soho_xi_ruby_6, forecast.toMutableList().apply { add(0, otb.last()) })
                ) else if (forecast != null) {
                listOf(DataSet(label, R.color.soho_xi_ruby_6, forecast))
            } else if (otb != null) {
                listOf(DataSet(data.label, R.color.soho_xi_amber_3, otb))
            } else listOf()
        }

        /**
         * Uses the day ID as x when present, otherwise the position in the list. The id falls back
         * from dayID to firstDayID to the index. The last argument flags points with no value
         * string.
         */
        private fun createDataEntry(p: EzPoint, index: Int, multiplier: Int) = DataEntry(
            p.period.dayID?.toFloat() ?: index.toFloat(),
            multiplier * (p.figure ?: 0f),
            p.value ?: "",
            p.period.dayID ?: p.period.firstDayID ?: index,
            p.value.isNullOrEmpty()
        )

        /**
         * Joins the OTB and forecast points into one LY series, OTB points first. An empty result
         * gives no dataset.
         */
        private fun collectLY(data: PickupArrayChart, isPercentage: Boolean): List<DataSet> {

            val multiplier = if(isPercentage) 100 else 1

            val otb = data.otb?.points?.mapIndexed{ index , p ->
                createDataEntry(p, index, multiplier)
            }

            val forecast = data.forecast?.points?.mapIndexed{ index , p ->
                createDataEntry(p, index, multiplier)
            }

            val points = mutableListOf<DataEntry>()
                .apply { otb?.let { addAll(it) } }
                .apply { forecast?.let { addAll(it) } }

            return if (points.isEmpty()) listOf()
            else listOf(
                    DataSet(data.label, R.color.soho_xi_azure_8, points)
            )
        }

        /**
         * Returns the value string of the first OTB/ACT item, or "0" when there is none.
         */
        private fun getFigure(data: List<EzKpiComp>): String {
            val filter = data.filter { filterValueOrFigure(it) }
            return if (filter.isEmpty()) "0" else filter[0].value
        }

        /**
         * Takes the first item whose name contains "diff". With none, it returns ("0", 0f).
         */
        private fun getVariationAndFigure(data: List<EzKpiComp>): Pair<String, Float?> {
            val filter = data.filter { filterVariations(it) }
            return if (filter.isEmpty()) Pair("0", 0f) else Pair(filter[0].value, filter[0].figure)
        }

        /**
         * Works like getFigure but also returns the numeric figure, with ("0", 0f) as the
         * fallback.
         */
        private fun getValue(data: List<EzKpiComp>): Pair<String, Float?> {
            val filter = data.filter { filterValueOrFigure(it) }
            return if (filter.isEmpty()) Pair("0", 0f) else Pair(filter[0].value, filter[0].figure)
        }

        /**
         * Pairs the i-th comparison row of values with the i-th row of figures. It iterates over
         * values, so figures needs at least as many comparison rows, or the index lookup throws.
         */
        private fun toOccupancyComparisonList(values: List<EzKpiComp>, figures: List<EzKpiComp>): List<KpiComparison> {
            val comparisons = mutableListOf<KpiComparison>()
            val figureComparisons = figures.filter { filterComparison(it) }
            val valueComparisons = values.filter { filterComparison(it) }

            for (i in 0..valueComparisons.size - 1) {
                comparisons.add(KpiComparison(valueComparisons[i].label, valueComparisons[i].value, valueComparisons[i].figure, figureComparisons[i].value))
            }
            return comparisons
        }

        /**
         * Single-period comparisons have no second-period value, so that slot is null.
         */
        private fun toComparisonList(data: List<EzKpiComp>): List<KpiComparison> =
                data.filter { filterComparison(it) }.map {
                    KpiComparison(it.label, it.value, it.figure, null)
                }

        /**
         * Keeps the items whose name contains "revenue". For each one, the first nested value
         * fills the OTB side and the second the LY side; any further values are ignored.
         */
        private fun toRevenueList(data: List<EzKpiComp>) =
                data.filter { it.name.lowercase(Locale.getDefault()).contains("revenue") }
                        .map {
                            var otbValue = 0f
                            var lyValue = 0f
                            var otbLabel = "N/A"
                            var lyLabel = "LY"
                            var otbFigure = "N/A"
                            var lyFigure = "N/A"
                            val values = it.values
                            // A null or empty values list leaves the defaults in place: 0f
                            // amounts, "N/A" figures, and the "N/A"/"LY" labels.
                            if (!values.isNullOrEmpty())
                                values.take(2).forEachIndexed { i, comp ->
                                    if (i == 0) {
                                        otbLabel = comp.name
                                        otbValue = comp.figure ?: 0f
                                        otbFigure = comp.value
                                    } else {
                                        lyLabel = comp.name
                                        lyValue = comp.figure ?: 0f
                                        lyFigure = comp.value
                                    }
                                }
                            EzRevenue(it.label, otbLabel, otbValue, otbFigure, lyLabel, lyValue, lyFigure)
                        }.toMutableList()

        /**
         * Matches case-insensitive substrings, so any name containing "otb" or "act" counts as a
         * main value.
         */
        private fun filterValueOrFigure(k: EzKpiComp): Boolean {
            val name = k.name.lowercase(Locale.getDefault())
            return name.contains("otb") || name.contains("act")
        }

        private fun filterVariations(k: EzKpiComp): Boolean =
                k.name.lowercase(Locale.getDefault()).contains("diff")

        /**
         * Selects exactly the items that filterValueOrFigure and filterVariations both reject, so
         * every item falls into exactly one of the three groups.
         */
        private fun filterComparison(k: EzKpiComp): Boolean {
            val name = k.name.lowercase(Locale.getDefault())
            return !name.contains("otb") && !name.contains("act") && !name.contains("diff")
        }
    }
}
