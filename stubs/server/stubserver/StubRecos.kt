// Stand-in for the app's server, which can't be had: the recommendations (getReco, A10, and its
// operations, A11) and the competitor rates (getCompetitors, A12, A13), which show the current BAR.
package stubserver

import kotlin.math.roundToInt

private const val EZRMS = "0"   // type 0: the recommended values
private const val SYSTEM = "2"  // type 2: the values of the system, changed by the operations
private val CONTROLS = setOf("BARC", "BARH", "BIDC", "LOS", "PRICEC")

private fun key(type: String, day: Int, room: String?, sys: String, bucket: String?) = "$type/$day/${room ?: ""}/$sys/${bucket ?: ""}"

private fun basePrice(h: Hotel, day: Int) = h.adr(day) * 1.1

/** The recommended BAR level (index into levels, 0 = the dearest) from the forecast occupancy. */
private fun levelIndex(h: Hotel, r: RecoDef, day: Int, rc: RoomCat?): Int =
    (((0.95 - h.occ(day)) / 0.6 * (r.levels.size - 1)).roundToInt() - (rc?.shift ?: 0)).coerceIn(0, r.levels.size - 1)

private fun recommended(h: Hotel, r: RecoDef, type: String, day: Int, rc: RoomCat?, bucket: Named?): String {
    fun los(id: String) = r.los.firstOrNull { it.id == id }?.id ?: r.los.first().id
    return when (type) {
        "BARC", "BARH" -> r.levels[levelIndex(h, r, day, rc)].id
        "PRICEC" -> price(basePrice(h, day) * (rc?.factor ?: 1.0))
        "BIDC" -> price(basePrice(h, day) * (rc?.factor ?: 1.0) * 0.8)
        else -> if (r.buckets.indexOf(bucket) != 0) los("O")
            else if (h.occ(day) > 0.92) los("C") else if (h.occ(day) > 0.85) los("M2") else los("O")
    }
}

/** The system's value: the last operation's, else (for another system) system 1's, else the recommended one (a level off on some days). */
private fun current(h: Hotel, r: RecoDef, type: String, day: Int, rc: RoomCat?, sys: String, bucket: Named?): String {
    val room = if (type == "BARH") null else rc?.id
    h.overrides[key(type, day, room, sys, bucket?.id)]?.let { return it }
    if (sys != "1") return current(h, r, type, day, rc, "1", bucket)
    val value = recommended(h, r, type, day, rc, bucket)
    if ((type == "BARC" || type == "BARH") && h.noise(day, 7) < 0.25) {
        return r.levels[(r.levels.indexOfFirst { it.id == value } + 1).coerceAtMost(r.levels.size - 1)].id
    }
    return value
}

/** The value of type t; BARH is one value for the whole hotel. */
private fun value(h: Hotel, r: RecoDef, t: String, type: String, day: Int, rc: RoomCat?, sys: String, bucket: Named?): String {
    val room = if (type == "BARH") null else rc
    return if (t == EZRMS) recommended(h, r, type, day, room, bucket) else current(h, r, type, day, room, sys, bucket)
}

/** The rate of a room category at a BAR level. */
private fun rate(r: RecoDef, level: String, rc: RoomCat?) = (r.levels.firstOrNull { it.id == level }?.price ?: 0.0) * (rc?.factor ?: 1.0)

/** The hotel's rate for its first room category on system 1 (type 0 = recommended, 2 = current). */
internal fun hotelRate(h: Hotel, t: String, day: Int): Double {
    val r = h.def.recos ?: return basePrice(h, day)
    val rc = r.roomCategories.firstOrNull()
    val bar = r.controls.firstOrNull { it == "BARC" || it == "BARH" }
    return when {
        bar != null -> rate(r, value(h, r, t, bar, day, rc, "1", null), rc)
        "PRICEC" in r.controls -> value(h, r, t, "PRICEC", day, rc, "1", null).toDouble()
        else -> basePrice(h, day) * (rc?.factor ?: 1.0)
    }
}

/** Checks one operation "TYPE/day/room/system/[bucket/]=value" and returns how to apply it. */
private fun operation(h: Hotel, r: RecoDef, op: String): () -> Unit {
    val at = op.lastIndexOf("/=")
    if (at < 0) throw Status(400)
    val parts = op.substring(0, at).split("/")
    val newValue = op.substring(at + 2)
    val type = parts[0]
    if (type !in CONTROLS || type !in r.controls) throw Status(400)
    val day = parts.getOrNull(1)?.toIntOrNull() ?: throw Status(400)
    if (day < h.today) throw Status(400)
    val room = parts.getOrNull(2)?.takeIf { it.isNotEmpty() }
    if (type != "BARH" && r.roomCategories.none { it.id == room }) throw Status(400)
    val sys = parts.getOrNull(3)?.takeIf { it.isNotEmpty() } ?: "1"
    if (r.systems.none { it.id == sys }) throw Status(400)
    val bucket = parts.getOrNull(4)?.takeIf { it.isNotEmpty() }
    if (type == "LOS" && r.buckets.none { it.id == bucket }) throw Status(400)
    val k = key(type, day, if (type == "BARH") null else room, sys, if (type == "LOS") bucket else null)
    val lock = when (newValue.lowercase()) { "lock" -> true; "unlock" -> false; else -> null }
    val stored = when {
        lock != null -> null
        type == "BARC" || type == "BARH" -> newValue.takeIf { v -> r.levels.any { it.id == v } } ?: throw Status(400)
        type == "LOS" -> newValue.takeIf { v -> r.los.any { it.id == v } } ?: throw Status(400)
        else -> newValue.toDoubleOrNull()?.takeIf { it >= 0 }?.let { price(it) } ?: throw Status(400)
    }
    return {
        if (lock != null) h.locks[k] = lock else h.overrides[k] = stored!!
        h.changed.getOrPut(sys.toInt()) { mutableSetOf() }.add(day)
    }
}

/** A10, A11: recommendations of the days fromID until toID, after applying any operations. */
internal fun recos(c: Call): Any {
    val h = c.hotel
    c.requireModule("recos")
    val r = h.def.recos ?: throw Status(404)
    val from = c.int("fromID"); val to = c.int("toID")
    if (to <= from || to - from > 62) throw Status(400)
    val types = c.all("type").ifEmpty { listOf(EZRMS, SYSTEM) }
    if (types.any { it != EZRMS && it != SYSTEM }) throw Status(400)
    c.all("operation").map { operation(h, r, it) }.forEach { it() }

    val days = from until to
    val rcs = r.roomCategories
    val barType = r.controls.firstOrNull { it == "BARC" || it == "BARH" }
    fun reco(input: Int, t: String, type: String, day: Int, rc: RoomCat?, sys: String, bucket: Named?): Map<String, Any?> {
        val edit = t == SYSTEM && day >= h.today
        val locked = if (t == SYSTEM && type in setOf("BARC", "BARH", "LOS"))
            h.locks[key(type, day, if (type == "BARH") null else rc?.id, sys, bucket?.id)] ?: false else null
        return mapOf("input" to input, "edit" to edit, "value" to value(h, r, t, type, day, rc, sys, bucket),
            "lock" to locked?.let { mapOf("input" to 3, "edit" to edit, "value" to if (it) "Lock" else "Unlock") })
    }
    fun perSystem(content: (String, String) -> Map<String, Any>) = mapOf("SystemRecos" to r.systems.map { s ->
        mapOf("id" to s.id, "TypeRecos" to types.map { t -> mapOf("id" to t) + content(s.id, t) }) })
    fun byRoom(cell: (RoomCat) -> Map<String, Any>) = mapOf("RoomCategoryRecos" to rcs.map { rc -> mapOf<String, Any>("id" to rc.id) + cell(rc) })
    fun dayRecos(day: Int): Map<String, Any> {
        val out = mutableMapOf<String, Any>("day" to mapOf("dayID" to day, "label" to fmtDay(day, "EEE d MMM")))
        for (type in r.controls) out[type] = when (type) {
            "BARH" -> perSystem { s, t -> mapOf("Recos" to listOf(reco(1, t, type, day, null, s, null))) }
            "LOS" -> perSystem { s, t -> byRoom { rc -> mapOf("BucketRecos" to r.buckets.map { b ->
                mapOf("id" to b.id, "Recos" to listOf(reco(2, t, type, day, rc, s, b))) }) } }
            else -> perSystem { s, t -> byRoom { rc -> mapOf("Recos" to listOf(reco(if (type == "BARC") 1 else 0, t, type, day, rc, s, null))) } }
        }
        // the rate of each room category at its BAR level
        if (barType != null) out["RATEC"] = perSystem { s, t -> byRoom { rc -> mapOf("Recos" to listOf(mapOf("input" to 0, "edit" to false,
            "value" to price(rate(r, value(h, r, t, barType, day, rc, s, null), rc))))) } }
        return out
    }
    fun criteria(list: List<Pair<String, String>>) = list.mapIndexed { i, (id, label) -> mapOf("id" to id, "label" to label, "display" to i + 1) }
    fun kpi(id: String, label: String, unit: String, figure: (Int) -> Double, text: (Double) -> String) = mapOf("kpi" to id, "label" to label,
        "graph" to listOf(mapOf("unit" to unit, "label" to label, "data" to listOf(mapOf("name" to id, "label" to label,
            "points" to days.map { d -> figure(d).let { mapOf("period" to mapOf("dayID" to d), "value" to text(it), "figure" to it) } })))))
    val busy = h.def.uploadSystems.any { s -> s.uploads.any { it.status.equals("busy", true) } }
    return mapOf("currentUser" to c.currentUser(), "currentHotel" to c.currentHotel(), "data" to mapOf(
        "period" to mapOf("dayID" to from, "firstDayID" to from, "lastDayID" to days.last, "label" to "${fmtDay(from)} - ${fmtDay(days.last)}"),
        "isUploadAllowed" to ("upload" in h.def.modules && !busy), "isRecoEditable" to true,
        "kpis" to listOf(
            kpi("OccFcst", "Occ Forecast", "%", { h.occ(it) }, { pct(it, 0) }),
            kpi("OccOTB", "Occ OTB", "%", { h.otb(it, h.snapshot).toDouble() / h.rooms }, { pct(it, 0) }),
            kpi("ADR", "ADR Forecast", h.def.currency, { h.adr(it) }, { num(it) }),
            kpi("Pickup", "Pickup 7d", "Rooms", { h.pickup(it, 7).toDouble() }, { signed(it, num(it)) })),
        "context" to mapOf(
            "bucket" to mapOf("label" to "Length of stay", "criteria" to criteria(r.buckets.map { it.id to it.label })),
            "roomCategory" to mapOf("label" to "Room category", "criteria" to criteria(rcs.map { it.id to it.label })),
            "system" to mapOf("label" to "System", "criteria" to criteria(r.systems.map { it.id to it.label })),
            "type" to mapOf("label" to "Type", "criteria" to criteria(listOf(EZRMS to "EzRMS", SYSTEM to "System"))),
            "control" to mapOf("label" to "Control", "criteria" to criteria(r.controls.map { it to it }))),
        "filter" to mapOf("buckets" to r.buckets.map { it.id }, "roomCategories" to rcs.map { it.id },
            "systems" to r.systems.map { it.id }, "types" to types, "controls" to r.controls),
        "inputs" to mapOf("selects" to listOf(
            mapOf("id" to 1, "label" to "BAR level", "type" to "list", "data" to r.levels.map { mapOf("id" to it.id, "label" to it.label, "color" to it.color, "edit" to true) }),
            mapOf("id" to 2, "label" to "Length of stay", "type" to "list", "data" to r.los.map { mapOf("id" to it.id, "label" to it.label, "color" to it.color, "edit" to true) }))),
        "recommendations" to mapOf("days" to days.map { dayRecos(it) })))
}

/** A12 (dayID) and A13 (fromID..toID): competitor rates by channel, the recommended BAR rate and the hotel's current rate. */
internal fun competitors(c: Call): Any {
    val h = c.hotel
    c.requireModule("compete")
    val comp = h.def.compete ?: throw Status(404)
    val days = if (c.str("dayID") != null) c.int("dayID")..c.int("dayID") else c.int("fromID")..c.int("toID")
    if (days.isEmpty() || days.count() > 62) throw Status(400)
    return mapOf("currentUser" to c.currentUser(), "currency" to h.def.currency,
        "competitors" to comp.competitors.map { it.name }, "channels" to comp.channels.map { it.name },
        "competeSnapshotDate" to h.snapshot,
        "days" to days.map { d ->
            val demand = basePrice(h, d) / (h.baseAdr * 1.1)
            // a competitor is sold out on some busy days (null)
            val rates = comp.channels.map { ch -> comp.competitors.mapIndexed { i, cp ->
                if (h.occ(d) > 0.9 && h.noise(d, 200 + i) < 0.3) null
                else cp.price * demand * ch.factor * (1 + 0.08 * (h.noise(d, 100 + i) - 0.5))
            } }
            val mine = hotelRate(h, SYSTEM, d)
            mapOf("id" to d,
                "bars" to comp.channels.map { price(hotelRate(h, EZRMS, d) * it.factor) },
                "channelValues" to rates.map { list -> list.map { it?.let(::price) ?: "Sold out" } },
                "myHotel" to comp.channels.mapIndexed { i, ch ->
                    val v = mine * ch.factor
                    val others = rates[i].filterNotNull().sorted()
                    val median = if (others.isEmpty()) v else others[others.size / 2]
                    mapOf("value" to price(v), "color" to when {
                        v < median * 0.92 -> "#2E7D32"
                        v > median * 1.08 -> "#C62828"
                        else -> "#F9A825"
                    })
                })
        })
}
