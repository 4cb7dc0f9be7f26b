/*
 * Static helpers that each wrap one JDK call: reading a ClassValue entry, creating an uncompleted
 * CompletableFuture, or building an SNIHostName.
 */
package okhttp3

import java.util.concurrent.CompletableFuture

import javax.net.ssl.SNIHostName

object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m_2() {
    }

    @JvmStatic
    fun m(ctorCache: ClassValue<*>, c: Class<*>): Any? {
        // ClassValue computes the value for this class on first lookup, then returns the cached
        // value.
        return ctorCache.get(c)
    }

    @JvmStatic
    fun m(): CompletableFuture<Any?> {
        return CompletableFuture<Any?>()
    }

    @JvmStatic
    fun m(str: String): SNIHostName {
        // The constructor throws IllegalArgumentException for a malformed hostname.
        return SNIHostName(str)
    }
}
