/*
 * Stand-in for the KDS server, whose code can't be had: written from the app's callers (KdsApi,
 * RealtimeClient and the model classes), it keeps one terminal's state in memory and answers the
 * same paths, on HTTP and WebSocket, through MockWebServer. Not the real server.
 */
package stubs

import com.melveren.kds.ActivationCodes
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import javax.imageio.ImageIO
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class KdsStubServer {
    class Fail(val status: Int, message: String, val bizCode: String? = null) : RuntimeException(message)
    class Process(val id: Long, val name: String?, val code: String)
    class Order(val id: Long, val name: String?, val customer: String, val category: String, val photoId: String?)
    class Report(val employeeNo: String?, val operatorName: String?, val quantity: BigDecimal, val at: Instant)
    class Op(
        val id: Long, val name: String?, val order: Order, val process: Process, val position: Int?,
        val planned: BigDecimal?, var status: String = "PENDING",
    ) {
        var reported: BigDecimal = BigDecimal.ZERO
        var operatorName: String? = null
        var startedAt: Instant? = null
        val reports = ArrayList<Report>()
    }

    val kdsCode = "KDS-01"
    val activationCode = "ABCD-2345"
    val deviceName = "Cutter 1"
    val machineType = "CUTTER"
    var requiresEmployeeCode = true
    val processes = listOf(Process(11, "Cutting", "CUT"), Process(12, null, "TRIM"))
    val orders = mutableListOf(
        Order(301, "Order B-7", "Acme Foods", "Folding box", "p1"),
        Order(302, "Order B-8", "Blue Tea", "Sleeve", null),
        Order(303, null, "North Print", "Label", "p2"),
    )
    private val planOrder = Order(201, "Order 2026-117", "Harbor Bakery", "Carton box", null)
    val ops = mutableListOf(
        Op(101, "Cut panels", planOrder, processes[0], 1, BigDecimal(120)),
        Op(102, "Trim edges", planOrder, processes[1], 2, BigDecimal(80)),
        Op(103, null, planOrder, processes[0], 3, null),
    )
    /** Employees by number: name and whether they are disabled. */
    val employees = mapOf("1001" to ("Li Wei" to false), "1002" to ("Anna Rossi" to false), "1003" to ("Tran Minh" to true))
    var current: Op? = ops[0].also { it.status = "READY" }
    private var nextId = 1000L
    private var message: String? = null
    private var echo: Report? = null
    private val allReports = ArrayList<Report>()
    private val secrets = HashSet<String>()
    private val tickets = HashSet<String>()
    val sockets = HashSet<WebSocket>()
    private var server = MockWebServer()

    /** Starts on 127.0.0.1 at the port (0: a free one), again after a shutdown too, and gives the base URL. */
    fun start(port: Int = 0): String {
        server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), port)
        return "http://127.0.0.1:${server.port}"
    }

    fun shutdown() = server.shutdown()

    private fun answer(req: RecordedRequest): MockResponse = synchronized(this) {
        val url = req.requestUrl!!
        val q = { name: String -> url.queryParameter(name) }
        try {
            when (url.encodedPath) {
                "/api/public/device/activate" -> ok(activate(JSONObject(req.body.readUtf8())))
                "/api/public/device/ws-ticket" -> ok(JSONObject().put("ticket", ticket(req)))
                "/ws/rt" -> if (tickets.remove(q("ticket"))) MockResponse().withWebSocketUpgrade(listener)
                    else throw Fail(401, "bad ticket")
                else -> {
                    val body = if (req.method == "POST") JSONObject(req.body.readUtf8()) else null
                    authorize(req, q("kdsCode") ?: body?.optString("kdsCode"))
                    when (url.encodedPath) {
                        "/api/public/kds/status" -> ok(status())
                        "/api/public/kds/candidates" -> ok(candidates())
                        "/api/public/kds/day-tally" -> ok(dayTally(q("employeeNo")))
                        "/api/public/kds/action" -> ok(action(body!!).also { broadcast() })
                        "/api/public/kds/sample-photo" -> photo(q("photoId"))
                        else -> throw Fail(404, "no such path")
                    }
                }
            }
        } catch (e: Fail) {
            val o = JSONObject().put("code", e.status).put("message", e.message)
            if (e.bizCode != null) o.put("bizCode", e.bizCode)
            MockResponse().setResponseCode(e.status).setBody(o.toString())
        }
    }

    private fun ok(data: JSONObject) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(JSONObject().put("code", 200).put("data", data).toString())

    private fun activate(o: JSONObject): JSONObject {
        if (o.optString("kdsCode") != kdsCode ||
            ActivationCodes.normalize(o.optString("activationCode")) != ActivationCodes.normalize(activationCode)
        ) {
            throw Fail(400, "unknown KDS code or wrong activation code")
        }
        val secret = UUID.randomUUID().toString()
        secrets.add(secret)
        return JSONObject().put("deviceSecret", secret).put("deviceName", deviceName)
    }

    private fun ticket(req: RecordedRequest): String {
        if (req.getHeader("X-Device-Secret") !in secrets) throw Fail(401, "device not activated")
        return UUID.randomUUID().toString().also { tickets.add(it) }
    }

    private fun authorize(req: RecordedRequest, code: String?) {
        if (req.getHeader("X-Device-Secret") !in secrets) throw Fail(401, "device not activated")
        if (code != kdsCode) throw Fail(404, "unknown KDS code")
    }

    private fun num(b: BigDecimal?): Any = b?.toDouble() ?: JSONObject.NULL

    fun status(): JSONObject {
        val op = current
        val o = JSONObject()
            .put("deviceId", "1").put("deviceName", deviceName).put("onlineStatus", "ONLINE")
            .put("serverTime", Instant.now().toString()).put("requiresEmployeeCode", requiresEmployeeCode)
            .put("message", message ?: JSONObject.NULL)
            .put("allowedActions", JSONArray(when (op?.status) {
                "READY" -> listOf("START", "ABORT")
                "IN_PROGRESS" -> listOf("REPORT", "FINISH", "ABORT")
                else -> listOf()
            }))
            .put("nextUp", JSONArray(pending().filter { it !== op }.map {
                JSONObject().put("operationId", it.id).put("operationName", it.name).put("position", it.position)
            }))
        echo?.let { o.put("reportEcho", JSONObject().put("submittedByName", it.operatorName).put("quantity", num(it.quantity))) }
        if (op == null) return o.put("recentReports", JSONArray()).put("activeParticipantCount", 0)
        return o.put("operationId", op.id).put("taskName", op.name).put("stepStatus", op.status)
            .put("orderName", op.order.name).put("productLabel", op.order.category)
            .put("processLabel", op.process.name ?: op.process.code)
            .put("plannedQuantity", num(op.planned)).put("reportedAmount", num(op.reported))
            .put("quantityUnit", if (op.planned != null) "sheets" else JSONObject.NULL)
            .put("operatorName", op.operatorName).put("startedAt", op.startedAt?.toString())
            .put("recentReports", JSONArray(op.reports.takeLast(5).reversed().map {
                JSONObject().put("operatorName", it.operatorName).put("quantity", num(it.quantity)).put("at", it.at.toString())
            }))
            .put("activeParticipantCount", op.reports.map { it.employeeNo }.distinct().size)
    }

    /** Planned operations not yet started, in their order. */
    private fun pending() = ops.filter { it.status == "PENDING" || it.status == "READY" }.sortedBy { it.position ?: Int.MAX_VALUE }

    private fun candidates(): JSONObject {
        val planned = pending()
        return JSONObject().put("deviceName", deviceName).put("machineType", machineType)
            .put("processes", JSONArray(processes.map {
                JSONObject().put("processDefinitionId", it.id).put("machineType", machineType).put("name", it.name).put("code", it.code)
            }))
            .put("buffetOrders", JSONArray(orders.take(LIMIT).map {
                JSONObject().put("orderId", it.id).put("orderName", it.name).put("customerCompanyName", it.customer)
                    .put("productCategory", it.category).put("samplePhotoId", it.photoId)
            }))
            .put("plannedFrontier", JSONArray(planned.take(LIMIT).map {
                JSONObject().put("operationId", it.id).put("orderId", it.order.id).put("orderName", it.order.name)
                    .put("customerCompanyName", it.order.customer).put("productCategory", it.order.category)
                    .put("samplePhotoId", it.order.photoId).put("operationName", it.name).put("position", it.position)
                    .put("status", it.status).put("statusLabel", it.status.lowercase().replaceFirstChar { c -> c.uppercase() })
            }))
            .put("buffetTruncated", orders.size > LIMIT).put("plannedTruncated", planned.size > LIMIT)
    }

    private fun employee(no: String?): Pair<String, Boolean>? {
        if (no.isNullOrBlank()) {
            if (requiresEmployeeCode) throw Fail(400, "employeeNo is required")
            return null
        }
        return employees[no] ?: throw Fail(404, "unknown employee $no")
    }

    private fun dayTally(no: String?): JSONObject {
        val name = employee(no)?.first
        val today = allReports.filter { it.employeeNo == no && LocalDate.ofInstant(it.at, java.time.ZoneId.systemDefault()) == LocalDate.now() }
        return JSONObject().put("employeeNo", no).put("operatorName", name)
            .put("totalSheets", num(today.fold(BigDecimal.ZERO) { s, r -> s + r.quantity }))
            .put("reportCount", today.size).put("date", LocalDate.now().toString())
    }

    private fun quantity(o: JSONObject, required: Boolean): BigDecimal? {
        val raw = o.optString("quantity")
        if (raw.isEmpty() && !required) return null
        val q = raw.toBigDecimalOrNull()
        if (q == null || q.signum() <= 0) throw Fail(400, "quantity must be a number above 0")
        return q
    }

    private fun action(o: JSONObject): JSONObject {
        val no = o.optString("employeeNo").ifEmpty { null }
        val emp = employee(no)
        if (emp?.second == true) throw Fail(403, "employee $no is disabled", "OPERATOR_DISABLED")
        val kind = o.optString("action")
        val op = current
        fun need(vararg states: String) {
            if (op == null || op.status !in states) throw Fail(409, "$kind is not allowed now")
        }
        when (kind) {
            "START" -> {
                val picked = when {
                    o.has("operationId") -> pending().find { it.id == o.getLong("operationId") }
                        ?: throw Fail(404, "no planned operation ${o.get("operationId")}")
                    o.has("orderId") -> Op(nextId++, null, orders.find { it.id == o.getLong("orderId") }
                        ?: throw Fail(404, "no open order ${o.get("orderId")}"),
                        processes.find { it.id == o.optLong("processDefinitionId") }
                            ?: throw Fail(404, "no process ${o.opt("processDefinitionId")}"), null, null).also { ops.add(it) }
                    else -> op.also { need("READY") }!!
                }
                if (op != null && op !== picked) {
                    need("READY")
                    op.status = "PENDING"
                }
                picked.status = "IN_PROGRESS"
                picked.operatorName = emp?.first
                picked.startedAt = Instant.now()
                current = picked
                message = null
            }
            "REPORT" -> {
                need("IN_PROGRESS")
                report(op!!, no, emp, quantity(o, true)!!)
            }
            "FINISH" -> {
                need("IN_PROGRESS")
                quantity(o, false)?.let { report(op!!, no, emp, it) }
                close(op!!, "COMPLETED", "${op.name ?: op.process.code} finished")
            }
            "ABORT" -> {
                need("READY", "IN_PROGRESS")
                val reason = o.optString("reasonCode").ifEmpty { throw Fail(400, "reasonCode is required") }
                close(op!!, "ABORTED", "${op.name ?: op.process.code} aborted ($reason): ${o.optString("reasonText")}")
            }
            else -> throw Fail(400, "unknown action $kind")
        }
        return status()
    }

    private fun report(op: Op, no: String?, emp: Pair<String, Boolean>?, q: BigDecimal) {
        val r = Report(no, emp?.first, q, Instant.now())
        op.reported += q
        op.reports.add(r)
        allReports.add(r)
        echo = r
    }

    private fun close(op: Op, state: String, text: String) {
        op.status = state
        message = text
        echo = null
        current = pending().firstOrNull()?.also { it.status = "READY" }
    }

    private fun photo(id: String?): MockResponse {
        val color = when (id) { "p1" -> 0xFFB0BEC5.toInt(); "p2" -> 0xFFFFCC80.toInt(); else -> throw Fail(404, "no photo $id") }
        val img = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        img.setRGB(0, 0, 64, 48, IntArray(64 * 48) { color }, 0, 64)
        val bytes = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes))
    }

    private fun broadcast() = sockets.forEach { it.send("{\"type\":\"RT_REFETCH\"}") }

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) { synchronized(this@KdsStubServer) { sockets.add(webSocket) } }
        override fun onMessage(webSocket: WebSocket, text: String) { if (text == "PING") webSocket.send("PONG") }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { gone(webSocket); webSocket.close(1000, null) }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)
        private fun gone(ws: WebSocket) { synchronized(this@KdsStubServer) { sockets.remove(ws) } }
    }

    companion object {
        const val LIMIT = 5

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = KdsStubServer()
            val base = stub.start(args.firstOrNull()?.toInt() ?: 8080)
            println("KDS stand-in server at $base  KDS code: ${stub.kdsCode}  activation code: ${stub.activationCode}")
            Thread.currentThread().join()
        }
    }
}
