// Stand-in for the app's server, which can't be had: the uploads of the recommendations to the
// hotel's systems: getUploads (A14), doUpload (A15), getPreviousUploads (A16), cancelUpload (A17).
package stubserver

import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private fun UploadDef.isBusy() = status.equals("busy", ignoreCase = true)

private fun uploadSystems(c: Call): List<UploadSystemDef> {
    c.requireModule("upload")
    return c.hotel.def.uploadSystems.ifEmpty { throw Status(404) }
}

/** The system of that id, or all of them for -1. */
private fun chosen(c: Call, id: Int): List<UploadSystemDef> =
    if (id == -1) uploadSystems(c) else listOf(uploadSystems(c).firstOrNull { it.id == id } ?: throw Status(404))

private fun days(h: Hotel, u: UploadDef): Collection<Int> = u.days ?: ((h.today + u.from)..(h.today + u.to)).toList()

/** A14: per day fromID..toID whether it was changed since its last upload (C), uploaded (U) or neither (N). */
internal fun uploads(c: Call): Any {
    val h = c.hotel
    val systems = chosen(c, c.intOr("uploadSystemID", -1))
    val from = c.int("fromID"); val to = c.int("toID")
    if (to < from || to - from > 800) throw Status(400)
    // uploaded: in every chosen system; changed: in any of them
    val uploaded = systems.map { s -> s.uploads.filter { it.isBusy() || it.status.equals("done", true) }.flatMap { days(h, it) }.toSet() }
        .reduce { a, b -> a intersect b }
    val changed = systems.flatMap { h.changed[it.id] ?: emptySet<Int>() }.toSet()
    val all = uploadSystems(c)
    return mapOf("currentUser" to c.currentUser(), "currentHotel" to c.currentHotel(),
        "days" to (from..to).map { d ->
            when {
                d < h.today -> mapOf("id" to d, "value" to "NA", "color" to "#BDBDBD")
                d in changed -> mapOf("id" to d, "value" to "C")
                d in uploaded -> mapOf("id" to d, "value" to "U")
                else -> mapOf("id" to d, "value" to "N")
            }
        },
        "legend" to listOf(mapOf("id" to "C", "name" to "To upload", "color" to "#F9A825"),
            mapOf("id" to "U", "name" to "Uploaded", "color" to "#2E7D32"), mapOf("id" to "N", "name" to "No change", "color" to "#90A4AE")),
        "systems" to (if (all.size > 1) listOf(mapOf("id" to -1, "name" to "All systems")) else emptyList()) +
            all.map { mapOf("id" to it.id, "name" to it.name) })
}

/** A15: records a busy upload of the days for the system (all systems for -1), unless one is already busy. */
internal fun doUpload(c: Call): Any {
    val h = c.hotel
    val systems = chosen(c, c.int("uploadSystemID"))
    val days = (c.str("days") ?: throw Status(400)).split(",").filter { it.isNotBlank() }
        .map { it.trim().toIntOrNull() ?: throw Status(400) }.distinct().sorted()
    if (days.isEmpty() || days.first() < h.today) throw Status(400)
    val messages = systems.map { s ->
        val message = if (s.uploads.any { it.isBusy() }) "An upload is already in progress" else {
            val id = 1 + (h.def.uploadSystems.flatMap { it.uploads }.maxOfOrNull { it.id } ?: 0)
            val at = fmtDay(h.today, "yyyy-MM-dd ") + LocalTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("HH:mm"))
            s.uploads.add(0, UploadDef(id, at, "Manual", days.first() - h.today, days.last() - h.today, "Busy", days))
            h.changed[s.id]?.removeAll(days)
            "Upload of ${days.size} day(s) started"
        }
        mapOf("name" to s.name, "message" to message)
    }
    return mapOf("currentUser" to c.currentUser(), "uploadSystemMessages" to messages)
}

/** A16: every system's uploads, the latest first. */
internal fun previousUploads(c: Call): Any {
    val h = c.hotel
    val colors = c.srv.data.uploadStatusColors
    return mapOf("currentUser" to c.currentUser(), "currentHotel" to c.currentHotel(),
        "systems" to uploadSystems(c).map { s ->
            mapOf("id" to s.id, "name" to s.name, "uploads" to s.uploads.sortedByDescending { it.id }.map {
                mapOf("id" to it.id, "date" to it.at, "type" to it.type, "from" to fmtDay(h.today + it.from),
                    "to" to fmtDay(h.today + it.to), "status" to it.status, "color" to (colors[it.status.lowercase()] ?: "#757575"))
            })
        })
}

/** A17: cancels the system's busy upload of that id; 304 when there is none. */
internal fun cancelUpload(c: Call): Any {
    val systemId = c.int("uploadSystemID")
    if (systemId == -1) throw Status(400)
    val system = chosen(c, systemId).single()
    val id = c.int("uploadID")
    val upload = system.uploads.firstOrNull { it.id == id && it.isBusy() } ?: throw Status(304)
    upload.status = "Cancelled"
    return mapOf("currentUser" to c.currentUser())
}
