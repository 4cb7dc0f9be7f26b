/*
 * Builds a Context whose resources follow the language tag saved in Prefs, using
 * AppLocale.DEFAULT's tag when none is saved.
 */
package com.melveren.kds.i18n

import android.content.Context
import android.content.res.Configuration
import com.melveren.kds.Prefs
import java.util.Locale

object LocaleManager {

    fun currentTag(context: Context): String =
        Prefs(context).localeTag ?: AppLocale.DEFAULT.tag

    /**
     * Return a Context whose resources use the user's selected language.
     */
    fun wrap(base: Context): Context {
        val tag = currentTag(base)
        val locale = Locale.forLanguageTag(tag)
        // This also changes the process-wide default Locale, so code that formats with
        // Locale.getDefault() follows the chosen language too.
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration).apply {
            setLocale(locale)
        }
        return base.createConfigurationContext(config)
    }
}
