package com.melveren.kds

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.melveren.kds.i18n.LocaleManager

/**
 * Every screen shows the language saved in Prefs.localeTag.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Wrapping here means the activity's resources come from the saved language before any layout
     * inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.wrap(newBase))
    }
}
