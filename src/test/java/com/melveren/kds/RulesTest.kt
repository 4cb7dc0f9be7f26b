/*
 * Checks how KdsApi turns error responses into exception messages, which ids its action call
 * sends, and how activation codes and locale tags are normalized. Each network test queues one
 * canned response on a local MockWebServer and then calls the API, which is built on first use
 * from that server's URL; the server shuts down after each test.
 */
package com.melveren.kds

import com.melveren.kds.i18n.AppLocale
import com.melveren.kds.net.KdsApi
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val server = MockWebServer()
    private val api by lazy { KdsApi(app, server.url("/").toString()) }

    @After
    fun stop() = server.shutdown()

    /**
     * Returns the message of whatever the candidates call throws for the queued response, or null
     * if the call succeeds.
     */
    private fun error(status: Int, body: String): String? {
        server.enqueue(MockResponse().setResponseCode(status).setBody(body))
        return runCatching { runBlocking { api.candidates("K") } }.exceptionOrNull()?.message
    }

    @Test
    fun envelopeErrors() {
        // A known bizCode maps to a localized text, any other bizCode falls back to the server's
        // message, a missing message gives "HTTP" and the status, and an empty body or a 200
        // without data each get their own text.
        assertEquals(app.getString(R.string.kds_err_operator_disabled),
            error(403, """{"code":403,"message":"disabled","bizCode":"OPERATOR_DISABLED"}"""))
        assertEquals("not now", error(409, """{"code":409,"message":"not now","bizCode":"SOMETHING_ELSE"}"""))
        assertEquals("HTTP 500", error(500, """{"code":500}"""))
        assertEquals(app.getString(R.string.net_err_empty, 502), error(502, ""))
        assertEquals(app.getString(R.string.net_err_no_data), error(200, """{"code":200}"""))
    }

    @Test
    fun actionSendsOnlyNumericIds() {
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{}}"""))
        // "12a" is not numeric and the other id is empty, so both must be left out, while "7" must
        // arrive as the number 7.
        runBlocking { api.action("K", "START", null, null, null, null, orderId = "12a", processDefinitionId = "", operationId = "7") }
        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals(7, body.get("operationId"))
        assertFalse(body.has("orderId") || body.has("processDefinitionId"))
    }

    @Test
    fun activationCodesAndLocaleTags() {
        assertEquals("AB12CD", ActivationCodes.normalize("ab-12 cd"))
        assertEquals("", ActivationCodes.normalize(" -_ "))
        assertEquals(AppLocale.EN, AppLocale.fromTag("en-US"))
        // The tag is matched case-sensitively, so lowercase "en-us" falls back to the default.
        assertEquals(AppLocale.DEFAULT, AppLocale.fromTag("en-us"))
        assertEquals(AppLocale.DEFAULT, AppLocale.fromTag(null))
    }
}
