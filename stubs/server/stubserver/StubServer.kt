// Stand-in for the app's server, which can't be had. An HTTP server on 127.0.0.1 that answers the
// app's 17 GET calls (see the calls map) from the state loaded from /stubserver/data.json.
package stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** An answer with a status code other than 200, and no body. */
class Status(val code: Int) : Exception("HTTP $code")

/** One request: the checked user and the query parameters (a name may repeat). */
class Call(val srv: StubServer, val user: UserDef, private val query: Map<String, List<String>>) {
    fun str(name: String): String? = query[name]?.firstOrNull()
    fun all(name: String): List<String> = query[name] ?: emptyList()
    fun int(name: String): Int = str(name)?.trim()?.toIntOrNull() ?: throw Status(400)
    fun intOr(name: String, default: Int): Int = if (str(name).isNullOrEmpty()) default else int(name)

    /** The hotel named by hotelID; 404 when the user has no such hotel. */
    val hotel: Hotel by lazy {
        val id = int("hotelID")
        if (id !in user.hotels) throw Status(404)
        srv.hotels[id] ?: throw Status(404)
    }

    fun currentUser() = mapOf("email" to user.email, "name" to user.name, "kind" to user.kind)
    fun currentHotel(h: Hotel = hotel) = mapOf("id" to h.def.id, "name" to h.def.name, "status" to h.def.statusLabel,
        "snapshotDate" to h.snapshot, "today" to h.today, "modules" to h.def.modules)

    fun requireModule(module: String) { if (module !in hotel.def.modules) throw Status(404) }
}

class StubServer private constructor(private val http: HttpServer, val data: DataFile) {
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val hotels: Map<Int, Hotel> = data.hotels.associate { it.id to Hotel(it) }
    private val gson = Gson()

    /** The calls, by the last segment of the path. */
    private val calls: Map<String, (Call) -> Any> = mapOf(
        "generateToken" to this::generateToken,                      // A1
        "getUserHotels" to this::userHotels,                         // A2
        "getKPI" to ::kpis,                                      // A3
        "getPreference" to this::preferences,                        // A4, A5
        "getCalendar" to ::calendar,                             // A6, A7
        "getSimpleCalendar" to ::simpleCalendar,                 // A8
        "getOpportunities" to ::opportunities,                   // A9
        "getReco" to ::recos,                                    // A10, A11
        "getCompetitors" to ::competitors,                       // A12, A13
        "getUploads" to ::uploads,                               // A14
        "doUpload" to ::doUpload,                                // A15
        "getPreviousUploads" to ::previousUploads,               // A16
        "cancelUpload" to ::cancelUpload)                        // A17

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            200 to answer(exchange)
        } catch (e: Status) {
            e.code to null
        } catch (e: Exception) {
            System.err.println("stub server: ${exchange.requestURI}: $e")
            500 to null
        }
        val bytes = body?.let { gson.toJson(it).toByteArray(Charsets.UTF_8) }
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes == null) -1 else bytes.size.toLong())
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun answer(exchange: HttpExchange): Any {
        if (exchange.requestMethod != "GET") throw Status(405)
        val path = exchange.requestURI.rawPath
        val prefix = listOf("/services/mobile/", "/mobile/", "/mobileHpo/").firstOrNull { path.startsWith(it) }
            ?: throw Status(404)
        val call = calls[path.removePrefix(prefix)] ?: throw Status(404)
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.map {
            val i = it.indexOf('=')
            decode(if (i < 0) it else it.substring(0, i)) to (if (i < 0) "" else decode(it.substring(i + 1)))
        }.groupBy({ it.first }, { it.second })
        val login = query["login"]?.firstOrNull()
        val password = query["password"]?.firstOrNull()
        val user = data.users.firstOrNull { it.email.equals(login, ignoreCase = true) && it.password == password }
            ?: throw Status(403)
        return call(Call(this, user, query))
    }

    private fun decode(s: String): String = try { URLDecoder.decode(s, "UTF-8") } catch (e: IllegalArgumentException) { s }

    // A1
    private fun generateToken(c: Call): Any = mapOf("currentUser" to c.currentUser(),
        "eztoken" to "stub-" + Integer.toHexString((c.user.email.lowercase() + port).hashCode()))

    // A2: the user's hotels; host is this server unless the data file gives one
    private fun userHotels(c: Call): Any = mapOf("currentUser" to c.currentUser(),
        "hotels" to c.user.hotels.mapNotNull { hotels[it] }.map { h ->
            mapOf("hotelID" to h.def.id, "hotelName" to h.def.name, "hotelCode" to h.def.code,
                "statusLabel" to h.def.statusLabel, "host" to (h.def.host ?: baseUrl), "snapshotDate" to h.snapshot,
                "yieldDate" to h.snapshot, "today" to h.today, "city" to h.def.city, "country" to h.def.country)
        })

    // A4, A5: each operation "name=true|false" sets the user's preference detail of that name
    private fun preferences(c: Call): Any {
        val details = c.user.preferences.flatMap { g -> g.categories.flatMap { it.details } }
        val changes = c.all("operation").map { op ->
            val (name, value) = op.split("=", limit = 2).takeIf { it.size == 2 } ?: throw Status(400)
            val detail = details.firstOrNull { it.name == name } ?: throw Status(400)
            detail to (value.lowercase().toBooleanStrictOrNull() ?: throw Status(400))
        }
        changes.forEach { (detail, value) -> detail.value = value }
        return mapOf("currentUser" to c.currentUser(), "preferences" to c.user.preferences.map { g ->
            mapOf("name" to g.name, "label" to g.label, "categories" to g.categories.map { cat ->
                mapOf("name" to cat.name, "label" to cat.label, "details" to cat.details.map {
                    mapOf("name" to it.name, "label" to it.label, "type" to "boolean",
                        "value" to mapOf("data" to it.value, "label" to false))
                })
            })
        })
    }

    /** Whether the user's preferences show a KPI (a KPI without a preference is shown). */
    fun showsKpi(user: UserDef, kpi: String): Boolean =
        user.preferences.flatMap { g -> g.categories.flatMap { it.details } }.firstOrNull { it.name == kpi }?.value ?: true

    companion object {
        /** Starts a stand-in with a fresh copy of the data file on 127.0.0.1 (port 0 = a free port). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): StubServer {
            val stream = StubServer::class.java.getResourceAsStream("/stubserver/data.json")
                ?: error("/stubserver/data.json is not on the class path")
            val data = stream.reader(Charsets.UTF_8).use { Gson().fromJson(it, DataFile::class.java) }
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = StubServer(http, data)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 8080)
            println("Stand-in server listening on ${server.baseUrl} (e.g. ${server.baseUrl}/services/mobile/generateToken?login=demo%40example.com&password=password123)")
        }
    }
}
