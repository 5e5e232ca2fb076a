// Stand-in for the app's server, which can't be had: the figure calls, computed from the hotel's
// generated daily figures: getKPI (A3), getCalendar (A6, A7), getSimpleCalendar (A8), getOpportunities (A9).
package stubserver

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Hotel.agg takes this as its shift and subtracts it from both the stay day and the booking day,
 * so last-year figures are read with the same lead time.
 */
private const val LY = 364 // last year = the same weekday 52 weeks before

/**
 * value reads one number from an Agg, and text formats that number for display.
 */
private class Measure(val unit: String, val value: (Agg) -> Double, val text: (Double) -> String) {
    /**
     * A "%" unit makes kpis report the STLY difference in percentage points rather than as a
     * relative change.
     */
    val isPct get() = unit.contains("%")
}

/**
 * A zero divisor gives 0 instead of NaN or Infinity, for example ADR on a period with no rooms
 * sold.
 */
private fun div(a: Double, b: Double) = if (b == 0.0) 0.0 else a / b

/**
 * Occupancy gets two measures, percent first and then rooms. Any name not listed, which kpis uses
 * for "Revenues", is total revenue: room revenue × (1 + fbShare + otherShare). With shares of 0.25
 * and 0.06, that is 1.31 × room revenue.
 */
private fun measures(h: Hotel, kpi: String): List<Measure> {
    val cur = h.def.currency
    return when (kpi) {
        "Occupancy" -> listOf(Measure("%", { div(it.rooms, it.capacity) }, { pct(it) }), Measure("Rooms", { it.rooms }, { num(it) }))
        "ADR" -> listOf(Measure(cur, { div(it.revenue, it.rooms) }, { num(it, 2) }))
        "RevPAR" -> listOf(Measure(cur, { div(it.revenue, it.capacity) }, { num(it, 2) }))
        "Room Revenue" -> listOf(Measure(cur, { it.revenue }, { num(it) }))
        else -> listOf(Measure(cur, { it.revenue * (1 + h.fbShare + h.otherShare) }, { num(it) }))
    }
}

/**
 * Without a label, the label is both end days in "d MMM yyyy" form, joined by " - ".
 */
private fun period(days: IntRange, label: String? = null) = mapOf("firstDayID" to days.first, "lastDayID" to days.last,
    "label" to (label ?: "${fmtDay(days.first)} - ${fmtDay(days.last)}"))

private fun dayPeriod(day: Int) = mapOf("dayID" to day, "label" to fmtDay(day, "d MMM"))

/**
 * Each point carries both the formatted text and the raw number.
 */
private fun point(p: Map<String, Any>, m: Measure, a: Agg): Map<String, Any> {
    val v = m.value(a)
    return mapOf("period" to p, "value" to m.text(v), "figure" to v)
}

/** A3: KPIs over fromID until toID (toID excluded); without them, the hotel's latest snapshot day. */
internal fun kpis(c: Call): Any {
    val h = c.hotel
    // With neither bound given, the period is the single snapshot day.
    val days = if (c.str("fromID") == null && c.str("toID") == null) {
        h.snapshot until h.snapshot + 1
    } else {
        val from = c.int("fromID"); val to = c.int("toID")
        // A period that is empty, runs backwards or spans more than 800 days is refused with
        // status 400.
        if (to <= from || to - from > 800) throw Status(400)
        from until to
    }
    // The period counts as actual only when every day lies before the snapshot. A period that
    // reaches the snapshot is reported as on the books.
    val actual = days.last < h.snapshot
    val main = if (actual) "ACT" else "OTB"
    // now is rooms on the books as of the snapshot. stly is the same booking lead 364 days
    // earlier, ly is last year's final figures and fcst is the final forecast.
    val now = h.agg(days, h.snapshot)
    val stly = h.agg(days, h.snapshot, LY)
    val ly = h.agg(days, null, LY)
    val fcst = h.agg(days, null)
    val g = 1 + h.growth
    // Last year's rooms grow once, but revenue grows twice, once for volume and once for price.
    // With growth 0.04, rooms are multiplied by 1.04 and revenue by 1.0816.
    val budget = Agg(ly.rooms * g, ly.revenue * g * g, ly.capacity)
    val compared = listOf("STLY" to stly, "LY" to ly, "Budget" to budget, "FCST" to fcst)

    fun entry(name: String, label: String, m: Measure, a: Agg) = m.value(a).let { mapOf("name" to name, "label" to label, "value" to m.text(it), "figure" to it) }
    // Entries come in a fixed order: main, its difference from STLY, then STLY, LY, Budget and
    // FCST. The list is mutable so that the Revenues branch can append rows to it.
    fun values(m: Measure): MutableList<Map<String, Any>> {
        val v = m.value(now); val base = m.value(stly)
        // Occupancy of 0.72 against 0.68 gives 0.04, shown as "+4.0 pts". ADR of 126 against 120
        // gives 0.05, shown as "+5.0%".
        val diff = if (m.isPct) v - base else div(v - base, base)
        val diffText = if (m.isPct) signed(diff, String.format(java.util.Locale.US, "%.1f pts", diff * 100)) else signed(diff, pct(diff))
        return (listOf(entry(main, if (actual) "Actual" else "On the books", m, now),
            mapOf("name" to "$main diff", "label" to "vs STLY", "value" to diffText, "figure" to diff)) +
            compared.map { (name, a) -> entry(name, name, m, a) }).toMutableList()
    }

    // charts: a week either side of a short period, months for a long one
    val chartDays = if (days.count() < 7) (days.first - 7)..(days.last + 7) else days
    // Up to 62 chart days get one bucket each. A 3-day period widens to 17 days and so gets 17
    // daily buckets. Longer spans are grouped by calendar month.
    val buckets: List<Pair<Map<String, Any>, IntRange>> = if (chartDays.count() <= 62) chartDays.map { dayPeriod(it) to it..it }
    else generateSequence(fromEz(chartDays.first).withDayOfMonth(1)) { it.plusMonths(1) }
        .takeWhile { ezDate(it) <= chartDays.last }.map {
            // Months are clipped to the chart days, so the first and last buckets can be partial
            // months.
            val r = maxOf(ezDate(it), chartDays.first)..minOf(ezDate(it.plusMonths(1)) - 1, chartDays.last)
            period(r, fmtDay(ezDate(it), "MMM yyyy")) to r
        }.toList()
    val barsNow = buckets.map { h.agg(it.second, h.snapshot) }
    val barsLy = buckets.map { h.agg(it.second, null, LY) }
    fun graph(m: Measure) = mapOf("unit" to m.unit, "start" to buckets.first().first, "horizon" to buckets.size, "data" to listOf(
        mapOf("name" to main, "points" to buckets.indices.map { point(buckets[it].first, m, barsNow[it]) }),
        mapOf("name" to "LY", "points" to buckets.indices.map { point(buckets[it].first, m, barsLy[it]) })))

    // pickup: the period's rooms on the books by booking day, up to its last day
    val end = days.last
    // A period of a week or less looks back 30 booking days; a longer one looks back 90.
    val horizon = if (days.count() <= 7) 30 else 90
    // OTB points stop at the snapshot and forecast points start there. If the snapshot is before
    // end - horizon, the OTB range is empty, and if the period ended before the snapshot, the
    // forecast range is empty.
    val otbDays = (end - horizon)..minOf(h.snapshot, end)
    val fcstDays = h.snapshot..end
    // Each booking day aggregates the whole period again, so the work grows with period length ×
    // horizon.
    val otbCurve = otbDays.map { it to h.agg(days, it) }
    val fcstCurve = fcstDays.map { it to h.aggExpected(days, it) }
    val lyCurve = ((end - horizon)..end).map { it to h.agg(days, it, LY) }
    // An empty curve gives null. Otherwise the headline value is the curve's last point.
    fun line(label: String, m: Measure, curve: List<Pair<Int, Agg>>) = if (curve.isEmpty()) null else mapOf(
        "label" to label, "value" to m.text(m.value(curve.last().second)), "figure" to m.value(curve.last().second),
        "points" to curve.map { (b, a) -> point(mapOf("dayID" to b), m, a) })
    fun pickup(m: Measure) = mapOf("unit" to m.unit, "start" to mapOf("dayID" to end - horizon), "horizon" to horizon, "data" to listOf(
        mapOf("name" to "OTB", "label" to "OTB", "OTB" to line("OTB", m, otbCurve), "Forecast" to line("Forecast", m, fcstCurve)),
        mapOf("name" to "LY", "label" to "LY", "OTB" to line("LY", m, lyCurve))))

    // Only the KPIs that showsKpi allows for this user are included, and always in this order.
    val shown = listOf("Occupancy", "ADR", "RevPAR", "Room Revenue", "Revenues").filter { c.srv.showsKpi(c.user, it) }
    val list = shown.map { kpi ->
        val ms = measures(h, kpi)
        // One values, graph and pickup entry is built per measure, which gives two of each for
        // Occupancy.
        if (kpi != "Revenues") {
            mapOf("kpi" to kpi, "label" to kpi, "values" to ms.map { mapOf("unit" to it.unit, "data" to values(it)) },
                "graph" to ms.map { graph(it) }, "pickup" to ms.map { pickup(it) })
        } else {
            // This is the total-revenue measure from the fallback branch of measures.
            val m = ms[0]
            val data = values(m)
            // Each row is a (name, label) pair with its share of room revenue; Total uses 1 +
            // fbShare + otherShare.
            val rows = listOf("Room Revenue" to "Rooms" to 1.0, "FB Revenue" to "Food and Beverage" to h.fbShare,
                "Other Revenue" to "Miscellaneous" to h.otherShare, "Total Revenue" to "Total Revenue" to 1 + h.fbShare + h.otherShare)
                // the app adds the rooms row itself from a Room Revenue KPI given before this one
                .filter { it.first.first != "Room Revenue" || "Room Revenue" !in shown }
            // Each row scales room revenue by its share and carries a main and an LY sub-value.
            rows.forEach { (names, share) ->
                val part = Measure(m.unit, { it.revenue * share }, m.text)
                data.add(entry(names.first, names.second, part, now) + ("values" to listOf(entry(main, main, part, now), entry("LY", "LY", part, ly))))
            }
            mapOf("kpi" to kpi, "label" to kpi, "values" to listOf(mapOf("unit" to m.unit, "periods" to listOf(
                mapOf("name" to main, "label" to if (actual) "Actual" else "On the books"), mapOf("name" to "LY", "label" to "Last year")),
                "data" to data)), "graph" to listOf(graph(m)))
        }
    }
    return mapOf("currentUser" to c.currentUser(), "currentHotel" to c.currentHotel(),
        "data" to mapOf("period" to period(days), "kpis" to list))
}

/** The calendar analyses: per day figure, and the units it can be shown in (the first one in %). */
private class DayMeasure(val unit: String, val value: (Int) -> Double, val text: (Double) -> String, val thresholds: List<Double>)

/**
 * The first entry is the default analysis.
 */
private val calendarKpis = listOf("Occupancy OTB", "Occupancy FCST", "Pickup 7 Days", "ADR FCST")

/**
 * Percent thresholds are fractions of capacity. For the Rooms unit they are scaled to rooms, so
 * 0.7 becomes 70 on a 100-room hotel. ADR thresholds are multiples of the base ADR, and an unknown
 * analysis gives status 400.
 */
private fun calendarMeasures(h: Hotel, kpi: String, t: CalendarDef): List<DayMeasure> {
    val n = h.rooms.toDouble()
    fun pctAndRooms(rooms: (Int) -> Double, th: List<Double>) = listOf(
        DayMeasure("%", { rooms(it) / n }, { pct(it, 0) }, th), DayMeasure("Rooms", rooms, { num(it) }, th.map { it * n }))
    return when (kpi) {
        "Occupancy OTB" -> pctAndRooms({ h.otb(it, h.snapshot).toDouble() }, t.occupancy)
        "Occupancy FCST" -> pctAndRooms({ h.finalRooms(it).toDouble() }, t.occupancy)
        "Pickup 7 Days" -> pctAndRooms({ h.pickup(it, 7).toDouble() }, t.pickup)
        "ADR FCST" -> listOf(DayMeasure(h.def.currency, { h.adr(it) }, { num(it) }, t.adr.map { it * h.baseAdr }))
        else -> throw Status(400)
    }
}

/** A6 (with month): the list of analyses; A7: three months of one analysis (alert) from the month of dayID. */
internal fun calendar(c: Call): Any {
    val h = c.hotel
    val head = mapOf("currentUser" to c.currentUser(), "currentHotel" to c.currentHotel())
    // Whenever a month parameter is present, only the list of analyses is returned.
    if (c.str("month") != null) {
        return head + ("data" to mapOf("period" to dayPeriod(h.today), "kpis" to calendarKpis.map { mapOf("label" to it, "kpi" to it) }))
    }
    // A missing or empty alert falls back to the first analysis.
    val kpi = c.str("alert")?.takeIf { it.isNotEmpty() } ?: calendarKpis[0]
    // dayID defaults to today and is moved to the first of its month, so three whole months are
    // covered.
    val first = fromEz(c.intOr("dayID", h.today)).withDayOfMonth(1)
    val days = ezDate(first) until ezDate(first.plusMonths(3))
    val t = c.srv.data.calendar
    val colors = t.colors
    val calendars = calendarMeasures(h, kpi, t).map { m ->
        fun color(v: Double) = colors.getOrElse(m.thresholds.count { v >= it }) { "#FFFFFF" }
        // There is one more band than there are thresholds. A day's color index is the number of
        // thresholds it reaches. With thresholds [0.5, 0.8], 0.65 reaches one and gets colors[1].
        // A missing color gives white.
        val legend = (0..m.thresholds.size).map { i ->
            val text = when (i) {
                0 -> "< ${m.text(m.thresholds[0])}"
                m.thresholds.size -> ">= ${m.text(m.thresholds[i - 1])}"
                else -> "${m.text(m.thresholds[i - 1])} - ${m.text(m.thresholds[i])}"
            }
            // Both of the first two bands report the first threshold as their figure.
            mapOf("name" to text, "value" to text, "figure" to m.thresholds[maxOf(0, i - 1)], "color" to colors.getOrElse(i) { "#FFFFFF" })
        }
        mapOf("unit" to m.unit, "start" to mapOf("dayID" to days.first, "label" to fmtDay(days.first)), "horizon" to days.count(),
            "legend" to legend, "data" to days.map { d -> m.value(d).let { mapOf("value" to m.text(it), "figure" to it, "color" to color(it)) } })
    }
    return head + ("data" to mapOf("period" to period(days), "kpis" to listOf(mapOf("kpi" to kpi, "label" to kpi, "calendar" to calendars))))
}

/** A8: forecast occupancy of each day fromID..toID. */
internal fun simpleCalendar(c: Call): Any {
    val h = c.hotel
    val from = c.int("fromID"); val to = c.int("toID")
    // Both ends count here, unlike A3, so from == to returns one day.
    if (to < from || to - from > 800) throw Status(400)
    return mapOf("currentUser" to c.currentUser(), "currentHotel" to c.currentHotel(),
        "days" to (from..to).map { mapOf("id" to it, "value" to pct(h.occ(it), 0)) })
}

private val analyses = listOf("Revenue Opportunities", "OTB Variations (1 Day)", "OTB Variations (3 Days)", "OTB Variations (7 Days)")

/** A9: the days from max(fromID, today) to toID ranked by the chosen analysis, at most maxOpportunities. */
internal fun opportunities(c: Call): Any {
    val h = c.hotel
    // Past days are never ranked. If toID is before the clamped start, the list is empty.
    val from = maxOf(c.int("fromID"), h.today); val to = c.int("toID")
    if (to - from > 800) throw Status(400)
    val max = c.intOr("maxOpportunities", 15)
    // An unknown analysis name gives status 400, and a missing or empty one selects 0.
    val selected = c.str("analysis")?.takeIf { it.isNotEmpty() }?.let { a -> analyses.indexOf(a).also { if (it < 0) throw Status(400) } } ?: 0
    // Index 0 is the revenue analysis, which does not use a pickup span.
    val pickupDays = listOf(0, 1, 3, 7)[selected]
    // revenue opportunity: the forecast revenue above (or below) a 70% occupancy; variations: rooms picked up
    fun value(d: Int): Double = if (selected == 0) h.finalRooms(d) * h.adr(d) * (h.occ(d) - 0.7) else h.pickup(d, pickupDays).toDouble()
    // Days are ranked by absolute value, with ties going to the earlier day, and the list is cut
    // to max.
    val ranked = (from..to).sortedWith(compareByDescending<Int> { abs(value(it)) }.thenBy { it }).take(max)
    return mapOf("currentUser" to c.currentUser(), "currentHotel" to c.currentHotel(),
        "currency" to if (selected == 0) h.def.currency else "rooms", "currencyKpis" to h.def.currency,
        "kpis" to listOf("OTB", "FCST", "ADR", "Pickup 7d"),
        "days" to ranked.map { d ->
            val v = value(d)
            // The columns are occupancy on the books as of the snapshot, forecast occupancy, ADR
            // and signed 7-day pickup. The color is green for a positive value, red for a negative
            // one and grey for zero.
            mapOf("date" to fmtDay(d, "yyyy-MM-dd"), "id" to d,
                "kpis" to listOf(pct(h.otb(d, h.snapshot).toDouble() / h.rooms, 0), pct(h.occ(d), 0), num(h.adr(d)), signed(h.pickup(d, 7).toDouble(), h.pickup(d, 7).toString())),
                "value" to signed(v, num(v)),
                "color" to when { v > 0 -> "#2E7D32"; v < 0 -> "#C62828"; else -> "#757575" })
        },
        "analysis" to analyses, "analysisSelected" to selected)
}

/** Rounds a price for display. */
internal fun price(x: Double): String = x.roundToInt().toString()
