// Stand-in for the app's server, which can't be had: the data file's model (stubserver/data.json)
// and the per-hotel rules that generate the daily figures deterministically from a few parameters.
package stubserver

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.roundToInt

// ---- the data file (every field has a default, so Gson uses the no-arg constructor) ----

class DataFile(
    val users: List<UserDef> = listOf(),
    val hotels: List<HotelDef> = listOf(),
    val calendar: CalendarDef = CalendarDef(),
    val uploadStatusColors: Map<String, String> = mapOf())

class UserDef(val email: String = "", val name: String = "", val password: String = "", val kind: String = "",
              val hotels: List<Int> = listOf(), val preferences: List<PrefGroup> = listOf())

class PrefGroup(val name: String = "", val label: String = "", val categories: List<PrefCategory> = listOf())
class PrefCategory(val name: String = "", val label: String = "", val details: List<PrefDetail> = listOf())
class PrefDetail(val name: String = "", val label: String = "", var value: Boolean = false)

class CalendarDef(val colors: List<String> = listOf(), val occupancy: List<Double> = listOf(),
                  val pickup: List<Double> = listOf(), val adr: List<Double> = listOf())

class HotelDef(
    val id: Int = 0, val name: String = "", val code: String = "", val statusLabel: String = "",
    var host: String? = null, val city: String = "", val country: String = "", val modules: List<String> = listOf(),
    val today: String = "", val snapshot: Int = -1, val currency: String = "EUR",
    val figures: Figures = Figures(), val recos: RecoDef? = null, val compete: CompeteDef? = null,
    val uploadSystems: List<UploadSystemDef> = listOf())

/** Parameters of the daily figures: occupancy around [occupancy] with weekday, season and trend terms. */
class Figures(val rooms: Int = 100, val occupancy: Double = 0.7, val weekend: Double = 0.08, val season: Double = 0.1,
              val peakDay: Int = 200, val adr: Double = 120.0, val growth: Double = 0.04, val pace: Double = 30.0,
              val fb: Double = 0.25, val other: Double = 0.06, val seed: Int = 1)

class RecoDef(val controls: List<String> = listOf(), val roomCategories: List<RoomCat> = listOf(),
              val systems: List<Named> = listOf(), val buckets: List<Named> = listOf(),
              val levels: List<Level> = listOf(), val los: List<Level> = listOf())

class RoomCat(val id: String = "", val label: String = "", val factor: Double = 1.0, val shift: Int = 0)
class Named(val id: String = "", val label: String = "")
class Level(val id: String = "", val label: String = "", val price: Double = 0.0, val color: String = "#FFFFFF")

class CompeteDef(val channels: List<Channel> = listOf(), val competitors: List<Competitor> = listOf())
class Channel(val name: String = "", val factor: Double = 1.0)
class Competitor(val name: String = "", val price: Double = 0.0)

class UploadSystemDef(val id: Int = 0, val name: String = "", val uploads: MutableList<UploadDef> = mutableListOf())
class UploadDef(val id: Int = 0, val at: String = "", val type: String = "", val from: Int = 0, val to: Int = 0,
                var status: String = "", val days: List<Int>? = null)

// ---- dates: ezDate = whole days since 1989-12-31 UTC ----

private val REF_DAY: LocalDate = LocalDate.of(1989, 12, 31)
fun ezDate(date: LocalDate): Int = (date.toEpochDay() - REF_DAY.toEpochDay()).toInt()
fun fromEz(day: Int): LocalDate = REF_DAY.plusDays(day.toLong())
fun fmtDay(day: Int, pattern: String = "d MMM yyyy"): String =
    fromEz(day).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH))

// ---- number formats ----

fun pct(x: Double, decimals: Int = 1) = String.format(Locale.US, "%.${decimals}f%%", x * 100)
fun num(x: Double, decimals: Int = 0) = String.format(Locale.US, "%,.${decimals}f", x)
fun signed(x: Double, text: String) = if (x > 0) "+$text" else text

/** Sums over a set of stay days: rooms sold, room revenue, rooms available. */
class Agg(val rooms: Double, val revenue: Double, val capacity: Double)

/** One hotel at run time: its definition, the generated figures and its mutable state. */
class Hotel(val def: HotelDef) {
    val today: Int = ezDate(if (def.today.isEmpty()) LocalDate.now(java.time.ZoneOffset.UTC) else LocalDate.parse(def.today))
    val snapshot: Int = today + def.snapshot
    private val f = def.figures

    /** Reco values changed by operations, keyed "TYPE/day/room/system/bucket", and the locks. */
    val overrides = mutableMapOf<String, String>()
    val locks = mutableMapOf<String, Boolean>()
    /** Days changed since their last upload, per upload system. */
    val changed = mutableMapOf<Int, MutableSet<Int>>()

    /** Deterministic noise in [0, 1) for a day. */
    fun noise(day: Int, salt: Int): Double {
        var x = f.seed * -7046029254386353131L + day * -4658895280553007687L + salt * 0x165667B19E3779F9L
        x = (x xor (x ushr 31)) * -4417276706812531889L
        x = (x xor (x ushr 29)) * -7723592293110705685L
        x = x xor (x ushr 32)
        return (x ushr 11).toDouble() / (1L shl 53).toDouble()
    }

    private val occCache = HashMap<Int, Double>()

    /** Final occupancy of a stay day (actual in the past, forecast in the future). */
    fun occ(day: Int): Double = occCache.getOrPut(day) {
        val date = fromEz(day)
        val weekday = when (date.dayOfWeek) {
            DayOfWeek.FRIDAY, DayOfWeek.SATURDAY -> f.weekend
            DayOfWeek.SUNDAY -> -f.weekend / 2
            else -> 0.0
        }
        val season = f.season * cos(2 * PI * (date.dayOfYear - f.peakDay) / 365.0)
        val trend = f.occupancy * f.growth * (day - today) / 365.0
        (f.occupancy + trend + weekday + season + 0.1 * (noise(day, 1) - 0.5)).coerceIn(0.12, 1.0)
    }

    val rooms: Int get() = f.rooms
    fun finalRooms(day: Int): Int = (f.rooms * occ(day)).roundToInt()
    fun adr(day: Int): Double =
        f.adr * (1 + 0.6 * (occ(day) - f.occupancy)) * (1 + f.growth * (day - today) / 365.0) * (1 + 0.06 * (noise(day, 2) - 0.5))

    /** Share of the final rooms already booked [lead] days before the stay. */
    fun curve(lead: Int): Double = if (lead <= 0) 1.0 else exp(-lead / f.pace)

    /** Rooms on the books for a stay day as of a booking day; null asOf = final (actual or forecast). */
    fun otb(day: Int, asOf: Int?): Int = if (asOf == null) finalRooms(day) else (finalRooms(day) * curve(day - asOf)).roundToInt()

    /** Expected rooms on the books as of a future booking day (the forecast pickup curve). */
    fun expected(day: Int, asOf: Int): Double = finalRooms(day) * curve(day - asOf)

    fun agg(days: IntRange, asOf: Int?, shift: Int = 0): Agg {
        var r = 0.0; var rev = 0.0
        for (d in days) {
            val n = otb(d - shift, asOf?.minus(shift)).toDouble()
            r += n; rev += n * adr(d - shift)
        }
        return Agg(r, rev, f.rooms.toDouble() * (days.last - days.first + 1).coerceAtLeast(0))
    }

    fun aggExpected(days: IntRange, asOf: Int): Agg {
        var r = 0.0; var rev = 0.0
        for (d in days) { val n = expected(d, asOf); r += n; rev += n * adr(d) }
        return Agg(r, rev, f.rooms.toDouble() * (days.last - days.first + 1))
    }

    fun pickup(day: Int, days: Int): Int = otb(day, snapshot) - otb(day, snapshot - days)

    val fbShare get() = f.fb
    val otherShare get() = f.other
    val growth get() = f.growth
    val baseAdr get() = f.adr
}
