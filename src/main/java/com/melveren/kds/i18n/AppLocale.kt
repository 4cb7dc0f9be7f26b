/*
 * Lists the app's selectable languages with their locale tags and native names; fromTag maps a
 * stored tag back to one, or to ZH if the tag is null or unknown.
 */
package com.melveren.kds.i18n

enum class AppLocale(val tag: String, val nativeName: String) {
    ZH("zh-CN", "中文"),
    EN("en-US", "English"),
    FR("fr-FR", "Français"),
    IT("it-IT", "Italiano"),
    PT("pt-BR", "Português"),
    ES("es", "Español"),
    VI("vi-VN", "Tiếng Việt");

    companion object {
        val DEFAULT = ZH

        fun fromTag(tag: String?): AppLocale = entries.firstOrNull { it.tag == tag } ?: DEFAULT
    }
}
