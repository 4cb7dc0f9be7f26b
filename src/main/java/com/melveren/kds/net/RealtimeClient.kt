/*
 * Keeps a WebSocket to the server's realtime endpoint open in a coroutine loop and turns refetch
 * notices into onRefetch callbacks. start launches the loop in the caller's scope. Each pass
 * fetches a ticket through KdsApi, opens the socket on Net's WebSocket client, and suspends until
 * the listener signals closure. stop cancels that loop and closes whatever socket is current, and
 * the ws field is shared between the two. onRefetch is invoked from OkHttp's listener callbacks,
 * not from the caller's scope.
 */
package com.melveren.kds.net

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * 实时通道：WebSocket 事件推送客户端。
 *
 * 连接 &lt;base&gt;/ws/rt?ticket=&lt;票据&gt;；收到 {type:'RT_REFETCH'} 就调 onRefetch 让客户端重拉。
 *
 * 工作方式：
 *  - start() 后后台循环：取 WS 票据 → 建连 → 等断开 → 指数退避重连(上限 30 秒)。
 *  - 每次 WS 连上后先 onRefetch() 一次，补上断线期间漏掉的事件。
 *  - PING/PONG 及其它消息忽略。
 */
class RealtimeClient(
    private val ctx: Context,
    baseUrl: String,
    private val api: KdsApi,
) {
    private val base = baseUrl.trimEnd('/')
    private var loopJob: Job? = null

    // 当前 WS 引用：供 stop() 主动关闭；本次连接结束后清空。
    @Volatile private var ws: WebSocket? = null

    /**
     * Calling start again cancels the earlier loop before launching a new one, and the new loop
     * replaces the stored job.
     */
    fun start(scope: CoroutineScope, onRefetch: () -> Unit) {
        loopJob?.cancel()
        loopJob = scope.launch {
            // The listener captures backoffMs, so its reset in onOpen is seen by this loop. After
            // a connection that opened and then closed, the next wait is 2000 ms before doubling
            // resumes.
            var backoffMs = 2000L
            while (isActive) {
                // An exception while fetching the ticket is handled the same way as a blank
                // ticket: the loop waits and then tries again.
                val ticket = runCatching { api.wsTicket() }.getOrNull()
                if (!ticket.isNullOrBlank()) {
                    val closed = CompletableDeferred<Unit>()
                    val listener = object : WebSocketListener() {
                        override fun onOpen(webSocket: WebSocket, response: Response) {
                            backoffMs = 2000L
                            onRefetch()              // 断线重连：重同步一遍漏掉的事件
                        }
                        override fun onMessage(webSocket: WebSocket, text: String) {
                            if (text == "PONG" || text == "PING") return   // 保活，静默
                            // Text that is not a JSON object gives a null type and is dropped.
                            val type = runCatching { JSONObject(text).optString("type") }.getOrNull()
                            if (type == "RT_REFETCH") onRefetch()          // 其它消息忽略
                        }
                        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                            // Answers the server's close handshake with a normal close code, then
                            // completes the deferred without waiting for onClosed.
                            runCatching { webSocket.close(1000, null) }
                            if (!closed.isCompleted) closed.complete(Unit)
                        }
                        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                            if (!closed.isCompleted) closed.complete(Unit)
                        }
                        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                            Log.d(TAG, "ws 断开: ${t.message}")
                            if (!closed.isCompleted) closed.complete(Unit)
                        }
                    }
                    val socket = Net.wsClient(ctx).newWebSocket(
                        Request.Builder().url("$base/ws/rt?ticket=$ticket").build(), listener
                    )
                    ws = socket
                    // Cancelling the job makes await throw CancellationException: this loop's socket
                    // is closed then, and the two lines after it do not run.
                    try {
                        closed.await()               // 阻塞到本次连接结束（被 stop() 取消也会脱出）
                    } catch (e: CancellationException) {
                        runCatching { socket.close(1000, null) }
                        throw e
                    }
                    ws = null
                    if (!isActive) break
                    delay(backoffMs)                 // 重连前短暂等待
                } else {
                    delay(backoffMs)                 // 取不到票据稍后再试
                }
                // Example: if every ticket fetch fails, the waits are 2, 4, 8, 16, 30, 30 seconds.
                // The fifth doubling gives 32000, which MAX_BACKOFF_MS caps at 30000.
                backoffMs = (backoffMs * 2).coerceAtMost(MAX_BACKOFF_MS)   // 退避上限，永不放弃
            }
        }
    }

    /**
     * Closing ws directly, besides cancelling the loop, covers the socket while the loop is not
     * suspended in await.
     */
    fun stop() {
        loopJob?.cancel()
        loopJob = null
        runCatching { ws?.close(1000, null) }
        ws = null
    }

    private companion object {
        const val TAG = "KdsRealtime"
        const val MAX_BACKOFF_MS = 30_000L
    }
}
