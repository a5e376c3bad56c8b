// Stands in for the app's itinerary resolver server (its own REST API, not to be had here): a small HTTP server on 127.0.0.1.
package resolverserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files

/**
 * Answers the calls of the app's ElverixApi: GET itinerary, GET geocode/reverse, GET geocode/search
 * and POST feedback. Successful answers carry the status "ok" (the app's resolver check compares it
 * exactly; the repository ignores case); feedback reports are written to [feedbackDir], one file
 * per reportId.
 */
class ResolverServer(val feedbackDir: File = Files.createTempDirectory("elverix-feedback").toFile()) {

    private class Answer(val code: Int, val body: Any)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null

    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.createContext("/") { exchange ->
            exchange.use {
                val answer = try {
                    route(it)
                } catch (e: Exception) {
                    Answer(500, mapOf("status" to "UNKNOWN_ERROR"))
                }
                answer(it, answer)
            }
        }
        server.start()
        this.server = server
        return server.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun route(exchange: HttpExchange): Answer {
        val method = exchange.requestMethod
        val query = parseQuery(exchange.requestURI.rawQuery)
        return when (exchange.requestURI.path.trimEnd('/')) {
            "/itinerary" -> if (method == "GET") itinerary(query) else notFound()
            "/geocode/reverse" -> if (method == "GET") reverseGeocode(query) else notFound()
            "/geocode/search" -> if (method == "GET") searchAddresses(query) else notFound()
            "/feedback" -> if (method == "POST") feedback(exchange.requestBody.readBytes().toString(Charsets.UTF_8)) else notFound()
            else -> notFound()
        }
    }

    private fun itinerary(query: Map<String, String>): Answer {
        val mode = query["mode"]
        val origin = Routes.parse(query["origin"])
        val destination = Routes.parse(query["destination"])
        val waypointTexts = query["waypoints"].orEmpty().split("|").filter { it.isNotBlank() }
        val waypoints = waypointTexts.mapNotNull { Routes.parse(it) }
        if (mode !in MODES || origin == null || destination == null || waypoints.size != waypointTexts.size) {
            return invalidRequest()
        }
        val withAltitude = query["altitude"] == "true"
        if (waypoints.size > MAX_WAYPOINTS) {
            return Answer(200, mapOf("status" to "MAX_WAYPOINTS_EXCEEDED", "legs" to emptyList<Any>(), "hasAltitude" to withAltitude))
        }
        val points = listOf(origin) + waypoints + destination
        if (points.zipWithNext().any { (a, b) -> Routes.distance(a, b) > MAX_LEG_METERS }) {
            return Answer(200, mapOf("status" to "ZERO_RESULTS", "legs" to emptyList<Any>(), "hasAltitude" to withAltitude))
        }
        val legs = points.zipWithNext { a, b ->
            val leg = Routes.leg(a, b, mode!!)
            mapOf(
                "distance" to Math.round(Routes.length(leg)),
                "encoded_points" to listOf(Routes.encode(leg, withAltitude))
            )
        }
        return Answer(200, mapOf("status" to "ok", "legs" to legs, "hasAltitude" to withAltitude))
    }

    private fun reverseGeocode(query: Map<String, String>): Answer {
        val position = Routes.parse(query["latlng"]) ?: return invalidRequest()
        val nearest = places
            .map { it to Routes.distance(position, Position(it.latitude, it.longitude)) }
            .filter { it.second <= MAX_REVERSE_METERS }
            .sortedBy { it.second }
            .take(MAX_REVERSE_RESULTS)
            .map { it.first }
        return addresses(nearest)
    }

    /**
     * The app sends its wanted number of results in "radius"; it caps the answer when positive.
     */
    private fun searchAddresses(query: Map<String, String>): Answer {
        val search = query["query"]?.trim()
        if (search.isNullOrEmpty()) return invalidRequest()
        val location = query["location"]?.let { Routes.parse(it) ?: return invalidRequest() }
        val limit = query["radius"]?.toIntOrNull()?.takeIf { it > 0 } ?: places.size
        val found = places
            .filter { it.name.contains(search, ignoreCase = true) || it.fullAddress.contains(search, ignoreCase = true) }
            .sortedBy { if (location == null) 0.0 else Routes.distance(location, Position(it.latitude, it.longitude)) }
            .take(limit)
        return addresses(found)
    }

    private fun addresses(found: List<Place>): Answer =
        Answer(200, mapOf(
            "status" to if (found.isEmpty()) "ZERO_RESULTS" else "ok",
            "addresses" to found.map { toAddress(it) }
        ))

    private fun toAddress(place: Place) = mapOf(
        "types" to listOf(place.type),
        "coordinate" to mapOf(
            "latitude" to place.latitude,
            "longitude" to place.longitude,
            "altitude" to Math.round(Routes.altitude(Position(place.latitude, place.longitude)) * 100) / 100.0
        ),
        "name" to place.name,
        "fullAddress" to place.fullAddress,
        "addressNeighborhood" to place.neighborhood,
        "addressPostcode" to place.postcode,
        "addressPlace" to place.city,
        "addressRegion" to place.region,
        "addressCountry" to "France"
    )

    private fun feedback(body: String): Answer {
        val report = try {
            JsonParser.parseString(body) as? JsonObject
        } catch (e: RuntimeException) {
            null
        } ?: return invalidRequest()
        val reportId = report.get("reportId")?.takeIf { it.isJsonPrimitive }?.asString
        val content = report.get("content")?.takeIf { it.isJsonPrimitive }?.asString
        if (reportId == null || !REPORT_ID.matches(reportId) || content.isNullOrBlank()) {
            return invalidRequest()
        }
        feedbackDir.mkdirs()
        File(feedbackDir, "$reportId.json").writeText(gson.toJson(report), Charsets.UTF_8)
        return Answer(200, mapOf("status" to "ok"))
    }

    private fun invalidRequest() = Answer(400, mapOf("status" to "INVALID_REQUEST"))

    private fun notFound() = Answer(404, mapOf("status" to "NOT_FOUND"))

    private fun answer(exchange: HttpExchange, answer: Answer) {
        val bytes = gson.toJson(answer.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(answer.code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseQuery(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val name = it.substringBefore("=")
            val value = it.substringAfter("=", "")
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    companion object {
        private val MODES = setOf("driving", "bicycling", "walking", "linear")
        private val REPORT_ID = Regex("[A-Za-z0-9._-]{1,100}")
        private const val MAX_WAYPOINTS = 25
        private const val MAX_LEG_METERS = 1_000_000.0
        private const val MAX_REVERSE_METERS = 50_000.0
        private const val MAX_REVERSE_RESULTS = 5

        /** Starts the server on the port given as first argument (8642 by default); a second argument names the feedback folder. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8642
            val server = args.getOrNull(1)?.let { ResolverServer(File(it)) } ?: ResolverServer()
            val bound = server.start(port)
            println("Itinerary resolver listening on http://127.0.0.1:$bound/ (feedback reports in ${server.feedbackDir})")
        }
    }
}
