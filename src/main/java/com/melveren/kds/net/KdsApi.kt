/*
 * Client for a kitchen display device's HTTP API: activating the device, fetching WebSocket
 * tickets, status, candidates and day tallies, posting actions and downloading sample photos. Each
 * public suspend function moves to Dispatchers.IO and builds an OkHttp request. Most requests get
 * the device secret header from withDeviceSecret. Responses pass through callData, which unwraps a
 * JSON envelope with code, bizCode, message and data, throws on any failure, and returns the data
 * object. call turns that object into a KdsStatus. samplePhoto alone skips the envelope and
 * returns raw bytes.
 */
package com.melveren.kds.net

import android.content.Context
import com.melveren.kds.Prefs
import com.melveren.kds.R
import com.melveren.kds.model.KdsCandidates
import com.melveren.kds.model.KdsDayTally
import com.melveren.kds.model.KdsStatus
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class KdsApi(private val ctx: Context, baseUrl: String) {

    private val base = baseUrl.trimEnd('/')
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * deviceName is null when the server omits it or sends it blank.
     */
    data class Activation(val deviceSecret: String, val deviceName: String?)

    /** POST /api/public/device/activate → deviceSecret */
    suspend fun activate(kdsCode: String, activationCode: String, fingerprint: String, model: String?): Activation =
        withContext(Dispatchers.IO) {
            val body = JSONObject()
                .put("deviceType", "KDS")
                .put("kdsCode", kdsCode)
                .put("activationCode", activationCode)
                .put("fingerprint", fingerprint)
            if (!model.isNullOrBlank()) body.put("model", model)
            val req = Request.Builder()
                .url("$base/api/public/device/activate")
                .post(body.toString().toRequestBody(jsonType))
                .build()
            // Activation is sent without the device secret header.
            val o = callData(req)
            val secret = o.optString("deviceSecret")
            // A response that passes callData but has an empty or missing deviceSecret is still
            // treated as a failure.
            if (secret.isBlank()) throw RuntimeException(ctx.getString(R.string.net_err_no_secret))
            // optString gives "" for a missing key, and ifBlank maps that to null.
            Activation(secret, o.optString("deviceName").ifBlank { null })
        }

    /** POST /api/public/device/ws-ticket → WebSocket 票据 */
    suspend fun wsTicket(): String = withContext(Dispatchers.IO) {
        val req = withDeviceSecret(
            Request.Builder()
                .url("$base/api/public/device/ws-ticket")
                .post("".toRequestBody(jsonType))
        ).build()
        val t = callData(req).optString("ticket")
        if (t.isBlank()) throw RuntimeException(ctx.getString(R.string.net_err_no_ticket))
        t
    }

    suspend fun status(kdsCode: String): KdsStatus = withContext(Dispatchers.IO) {
        val req = withDeviceSecret(
            Request.Builder()
                .url("$base/api/public/kds/status?kdsCode=${enc(kdsCode)}")
                .get()
        ).build()
        // call parses the data object into a KdsStatus and throws if the envelope reports an
        // error.
        call(req)
    }

    /**
     * 多工序候选列表。
     */
    suspend fun candidates(kdsCode: String): KdsCandidates = withContext(Dispatchers.IO) {
        val req = withDeviceSecret(
            Request.Builder()
                .url("$base/api/public/kds/candidates?kdsCode=${enc(kdsCode)}")
                .get()
        ).build()
        KdsCandidates.from(callData(req))
    }

    suspend fun dayTally(kdsCode: String, employeeNo: String): KdsDayTally = withContext(Dispatchers.IO) {
        val req = withDeviceSecret(
            Request.Builder()
                .url("$base/api/public/kds/day-tally?kdsCode=${enc(kdsCode)}&employeeNo=${enc(employeeNo)}")
                .get()
        ).build()
        KdsDayTally.from(callData(req))
    }

    /**
     * 动作。orderId/processDefinitionId/operationId 仅在可解析为数字时才放入请求体。
     */
    suspend fun action(
        kdsCode: String,
        action: String,
        quantity: String?,
        employeeNo: String?,
        reasonCode: String?,
        reasonText: String?,
        orderId: String? = null,
        processDefinitionId: String? = null,
        operationId: String? = null,
    ): KdsStatus = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("kdsCode", kdsCode)
            .put("action", action)
        if (!quantity.isNullOrBlank()) body.put("quantity", quantity)
        if (!employeeNo.isNullOrBlank()) body.put("employeeNo", employeeNo)
        if (!reasonCode.isNullOrBlank()) body.put("reasonCode", reasonCode)
        if (!reasonText.isNullOrBlank()) body.put("reasonText", reasonText)
        // Ids are sent as JSON numbers only if they parse as Long: "42" becomes 42, while "abc",
        // "" or a value beyond the Long range is dropped without an error.
        orderId?.toLongOrNull()?.let { body.put("orderId", it) }
        processDefinitionId?.toLongOrNull()?.let { body.put("processDefinitionId", it) }
        operationId?.toLongOrNull()?.let { body.put("operationId", it) }
        val req = withDeviceSecret(
            Request.Builder()
                .url("$base/api/public/kds/action")
                .post(body.toString().toRequestBody(jsonType))
        ).build()
        call(req)
    }

    /**
     * 拉样衣配图：GET /api/public/kds/sample-photo，带设备密钥。
     * @return 图片字节；任何失败返回 null。
     */
    suspend fun samplePhoto(kdsCode: String, photoId: String): ByteArray? = withContext(Dispatchers.IO) {
        val req = withDeviceSecret(
            Request.Builder()
                .url("$base/api/public/kds/sample-photo?kdsCode=${enc(kdsCode)}&photoId=${enc(photoId)}")
                .get()
        ).build()
        // Exceptions and non-2xx statuses both become null, so callers cannot tell a network error
        // from a missing photo.
        runCatching {
            Net.client(ctx).newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) null else resp.body?.bytes()
            }
        }.getOrNull()
    }

    private fun withDeviceSecret(b: Request.Builder): Request.Builder {
        // The secret is read from Prefs on every request, so a newly saved secret applies to the
        // next call. Without a saved secret, the request goes out with no header.
        val s = Prefs(ctx).deviceSecret
        if (s != null) b.header("X-Device-Secret", s)
        return b
    }

    private fun call(req: Request): KdsStatus {
        return KdsStatus.from(callData(req))
    }

    /** 执行请求并取 data 对象；code 非 200 时抛出（已知业务码本地化）。 */
    private fun callData(req: Request): JSONObject =
        Net.client(ctx).newCall(req).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            // Only the body is checked here, not the HTTP status. A non-2xx reply with a JSON
            // envelope is still parsed, and an empty reply reports resp.code.
            if (text.isBlank()) throw RuntimeException(ctx.getString(R.string.net_err_empty, resp.code))
            val root = JSONObject(text)
            // A missing code defaults to -1, so it counts as an error.
            val code = root.optInt("code", -1)
            if (code != 200) {
                // 已知业务码走本地化文案，否则用服务端 message。
                val biz = root.optString("bizCode", "")
                // The message is chosen in order: the localized bizCode text, then the server
                // message, then "HTTP <status>".
                throw RuntimeException(localizedBizError(biz) ?: root.optString("message", "HTTP ${resp.code}"))
            }
            // Fails when "data" is missing, null or not a JSON object.
            root.optJSONObject("data") ?: throw RuntimeException(ctx.getString(R.string.net_err_no_data))
        }

    /** 已知业务错误码本地化（未知返回 null）。 */
    private fun localizedBizError(bizCode: String): String? = when (bizCode) {
        "OPERATOR_DISABLED" -> ctx.getString(R.string.kds_err_operator_disabled)
        else -> null
    }

    /**
     * Form encoding: a space becomes "+" and "&" becomes "%26", so values cannot break the query
     * string.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
}
