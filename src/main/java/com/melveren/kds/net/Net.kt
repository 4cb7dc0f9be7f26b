/*
 * Builds and caches two OkHttp clients, one for ordinary calls and one for WebSockets, that share
 * a single-root trust setup and a Conscrypt TLS context. Each accessor uses double-checked locking
 * on the object itself, so build runs at most once per kind for the life of the process. The
 * Context passed on later calls is ignored.
 */
package com.melveren.kds.net

import android.content.Context
import com.melveren.kds.R
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import java.security.cert.CertificateFactory
import org.conscrypt.Conscrypt

/**
 * 共享 HTTP 客户端：只信任内置的 ISRG Root X1 根证书(res/raw/isrgrootx1)，
 * TLS 走 Conscrypt 提供的实现。
 */
object Net {
    @Volatile private var cached: OkHttpClient? = null
    @Volatile private var cachedWs: OkHttpClient? = null

    fun client(ctx: Context): OkHttpClient = cached ?: synchronized(this) {
        cached ?: build(ctx, ws = false).also { cached = it }
    }

    fun wsClient(ctx: Context): OkHttpClient = cachedWs ?: synchronized(this) {
        cachedWs ?: build(ctx, ws = true).also { cachedWs = it }
    }

    /**
     * Loads the bundled certificate into an empty in-memory KeyStore, so the derived trust manager
     * accepts only chains that end at that one root.
     */
    private fun build(ctx: Context, ws: Boolean): OkHttpClient {
        val cf = CertificateFactory.getInstance("X.509")
        val isrgRoot = ctx.resources.openRawResource(R.raw.isrgrootx1).use {
            cf.generateCertificate(it)
        } as X509Certificate

        val ks = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("isrgrootx1", isrgRoot)
        }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(ks)
        val tm = tmf.trustManagers.first { it is X509TrustManager } as X509TrustManager

        val sslContext = SSLContext.getInstance("TLS", Conscrypt.newProvider())
        sslContext.init(null, arrayOf(tm), SecureRandom())

        val b = OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, tm)
            .connectTimeout(12, TimeUnit.SECONDS)
        return if (ws) {
            // WebSocket：无整体调用超时(长连接)，靠周期 Ping 保活。
            b.pingInterval(20, TimeUnit.SECONDS).build()
        } else {
            // Ordinary requests get a 15-second cap on the whole call, and that cap includes the
            // 12-second connect phase.
            b.callTimeout(15, TimeUnit.SECONDS).build()
        }
    }
}
