/*
 * Tests what the board shows, its refetch on a realtime signal and its overlay while the server is
 * unreachable. It also tests RealtimeClient on its own: that it ignores unrelated messages,
 * reconnects after a close and closes its socket on restart or when its scope ends. One test
 * replaces the stub with a MockWebServer so it can script exactly what the socket sends.
 */
package com.melveren.kds

import android.view.View
import com.melveren.kds.net.KdsApi
import com.melveren.kds.net.RealtimeClient
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Device
import stubs.KdsStubServer

@RunWith(RobolectricTestRunner::class)
class BoardTest {
    private val stub = KdsStubServer()

    @After
    fun stop() = stub.shutdown()

    @Test
    fun showsTheTaskAndRendersAgainOnRefetch() {
        val base = activate(stub)
        val d = board("Cut panels")
        val texts = d.texts()
        // The first load should show nothing reported against the plan of 120, a READY step and
        // the next operation at position 2.
        assertTrue(d.text(R.string.board_qty_reported_plan, "0", "120", "sheets") in texts)
        assertTrue(d.text(R.string.status_ready) in texts)
        assertTrue(d.text(R.string.nextup_position, 2, "Trim edges") in texts)
        // The test waits for the socket first so the change below reaches the board through
        // realtime and not through some earlier load.
        d.until { stub.sockets.isNotEmpty() }
        // The task is started outside the board as 1002, so Anna Rossi can appear only after a
        // realtime-triggered load.
        runBlocking { KdsApi(app, base).action(stub.kdsCode, "START", null, "1002", null, null) }
        d.until { d.text(R.string.board_operator, "Anna Rossi") in d.texts() }
    }

    @Test
    fun overlayWhileTheServerIsGoneUntilAGoodLoad() {
        val base = activate(stub)
        // Shutting down the stub makes the first load fail, which shows the disconnected overlay.
        stub.shutdown()
        val d = Device().apply { launch() }
        d.until { d.view("overlay").visibility == View.VISIBLE }
        assertTrue(d.text(R.string.overlay_disconnected) in d.texts())
        // Restarting on the same port, parsed from the base URL, should end with a good load that
        // hides the overlay.
        stub.start(base.substringAfterLast(':').toInt())
        d.until { d.view("overlay").visibility == View.GONE && "Cut panels" in d.texts() }
    }

    @Test
    fun realtimeReconnectsAndIgnoresOtherMessages() {
        val server = MockWebServer()
        val opened = AtomicInteger()
        // The dispatcher upgrades realtime paths to a WebSocket and answers any other request with
        // a ticket body.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/ws/rt")) {
                    MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                        override fun onOpen(webSocket: WebSocket, response: Response) {
                            // Only the first socket sends the messages and closes. Later opens
                            // send nothing, so the count settles.
                            if (opened.incrementAndGet() > 1) return
                            // Pings, an unknown type and invalid JSON must not count; only
                            // RT_REFETCH should.
                            listOf("PING", "PONG", """{"type":"OTHER"}""", "not json", """{"type":"RT_REFETCH"}""").forEach { webSocket.send(it) }
                            webSocket.close(1000, null)
                        }
                    })
                } else {
                    MockResponse().setBody("""{"code":200,"data":{"ticket":"t"}}""")
                }
        }
        val base = server.url("/").toString()
        val refetches = AtomicInteger()
        val client = RealtimeClient(app, base, KdsApi(app, base))
        client.start(CoroutineScope(Dispatchers.IO)) { refetches.incrementAndGet() }
        val end = System.currentTimeMillis() + 10_000
        // Waits up to ten seconds for the second open, then another half second to catch any stray
        // refetch.
        while (opened.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(50)
        Thread.sleep(500)
        client.stop()
        // an open, RT_REFETCH, and the open after the reconnect
        assertEquals(3, refetches.get())
        runCatching { server.shutdown() }
    }

    @Test
    fun realtimeClosesTheOldSocketOnRestartAndWhenItsScopeEnds() {
        val base = activate(stub)
        val opens = AtomicInteger()
        val scope = CoroutineScope(Dispatchers.IO)
        val client = RealtimeClient(app, base, KdsApi(app, base))
        client.start(scope) { opens.incrementAndGet() }
        waitFor { opens.get() == 1 && stub.sockets.size == 1 }
        client.start(scope) { opens.incrementAndGet() }
        waitFor { opens.get() == 2 }
        waitFor { stub.sockets.size == 1 }
        scope.cancel()
        waitFor { stub.sockets.isEmpty() }
    }

    /**
     * Polls every 50 ms for up to five seconds. On timeout it fails with the number of sockets
     * still open.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; ${stub.sockets.size} sockets open" }
            Thread.sleep(50)
        }
    }
}
