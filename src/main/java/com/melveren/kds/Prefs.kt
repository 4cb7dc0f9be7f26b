/*
 * Wraps a private preferences file holding the server address, station code, device secret and
 * locale tag. Setters use apply, so writes are saved asynchronously.
 */
package com.melveren.kds

import android.content.Context

class Prefs(ctx: Context) {
    private val sp = ctx.getSharedPreferences("kds", Context.MODE_PRIVATE)
    var baseUrl: String
        get() = sp.getString("baseUrl", DEFAULT_BASE) ?: DEFAULT_BASE
        set(v) = sp.edit().putString("baseUrl", v).apply()
    var kdsCode: String?
        get() = sp.getString("kdsCode", null)
        set(v) = sp.edit().putString("kdsCode", v).apply()
    var deviceSecret: String?
        get() = sp.getString("deviceSecret", null)
        set(v) = sp.edit().putString("deviceSecret", v).apply()
    /** AppLocale 的 tag；未设置时为 null。 */
    var localeTag: String?
        get() = sp.getString("localeTag", null)
        set(v) = sp.edit().putString("localeTag", v).apply()

    /**
     * Used when no address is stored and when the activation address field is blank.
     */
    companion object { const val DEFAULT_BASE = "https://app.kds.example" }
}
