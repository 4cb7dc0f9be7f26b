/*
 * Binds this device to a station by reading a station code, an activation code and a server
 * address, then sending them to KdsApi.activate with a device identifier and the model name. On
 * success it saves the address, code and returned secret in Prefs and replaces itself with
 * MainActivity. A row of language buttons stores the chosen locale tag and recreates the screen.
 */
package com.melveren.kds

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.melveren.kds.databinding.ActivityActivationBinding
import com.melveren.kds.i18n.AppLocale
import com.melveren.kds.i18n.LocaleManager
import com.melveren.kds.net.KdsApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActivationActivity : BaseActivity() {
    private lateinit var binding: ActivityActivationBinding
    private lateinit var prefs: Prefs
    /**
     * Dispatchers.Main lets the coroutine in activate touch views directly, and cancelling this
     * scope in onDestroy stops a pending activation from updating a destroyed screen.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityActivationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = Prefs(this)
        // Prefills the saved station code and address, so a repeat activation only needs a new
        // activation code; a missing code shows as empty.
        binding.etCode.setText(prefs.kdsCode ?: "")
        binding.etUrl.setText(prefs.baseUrl)
        binding.btnActivate.setOnClickListener { activate() }
        buildLanguageSwitcher()
    }

    private fun buildLanguageSwitcher() {
        val cur = AppLocale.fromTag(LocaleManager.currentTag(this))
        // Clearing first keeps the row from gaining a second set of buttons if this runs again.
        binding.llLang.removeAllViews()
        for (loc in AppLocale.entries) {
            val active = loc == cur
            val b = MaterialButton(this).apply {
                text = loc.nativeName
                textSize = 15f
                isAllCaps = false
                setTextColor(if (active) Color.WHITE else 0xB3FFFFFF.toInt())
                backgroundTintList = ColorStateList.valueOf(
                    if (active) 0xFF00838F.toInt() else 0x33FFFFFF)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { setMargins(0, 0, dp(8), 0) }
                setOnClickListener {
                    // Tapping the language already in use does nothing, so the activity is not
                    // recreated needlessly.
                    if (loc == cur) return@setOnClickListener
                    // 保存所选语言后重建界面
                    prefs.localeTag = loc.tag
                    recreate()
                }
            }
            binding.llLang.addView(b)
        }
    }

    /**
     * Converts density-independent pixels to pixels, truncating; for example 8 at density 2.0
     * gives 16.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    private fun activate() {
        val code = binding.etCode.text.toString().trim()
        // Normalizing drops separators and uppercases, so " ab-12 " becomes "AB12", and the blank
        // check below tests that result.
        val activationCode = ActivationCodes.normalize(binding.etActivationCode.text.toString())
        // A blank address field falls back to Prefs.DEFAULT_BASE.
        val base = binding.etUrl.text.toString().trim().ifBlank { Prefs.DEFAULT_BASE }
        // Validation failures return before setBusy, so the button stays enabled.
        if (code.isBlank()) { status(getString(R.string.activation_enter_code), true); return }
        if (activationCode.isBlank()) { status(getString(R.string.activation_enter_activation_code), true); return }
        setBusy(true)
        scope.launch {
            try {
                val kds = KdsApi(this@ActivationActivity, base)
                val resp = kds.activate(code, activationCode, deviceFingerprint(), Build.MODEL)
                // Settings are written only after activate returns without throwing, so a failed
                // attempt leaves the earlier address, code and secret in place.
                prefs.baseUrl = base
                prefs.kdsCode = code
                prefs.deviceSecret = resp.deviceSecret
                status(getString(R.string.activation_success, resp.deviceName ?: getString(R.string.activation_device_fallback)), false)
                // NEW_TASK with CLEAR_TASK empties the task, so Back from MainActivity does not
                // return here.
                startActivity(Intent(this@ActivationActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            } catch (e: Throwable) {
                setBusy(false)
                status(getString(R.string.activation_failed, e.message ?: e.javaClass.simpleName), true)
            }
        }
    }

    @Suppress("HardwareIds")
    private fun deviceFingerprint(): String =
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: Build.FINGERPRINT

    private fun setBusy(busy: Boolean) {
        binding.pb.visibility = if (busy) View.VISIBLE else View.GONE
        binding.btnActivate.isEnabled = !busy
        if (busy) status(getString(R.string.activation_verifying), false)
    }

    private fun status(msg: String, error: Boolean) {
        binding.tvStatus.visibility = View.VISIBLE
        binding.tvStatus.text = msg
        binding.tvStatus.setTextColor(if (error) 0xFFE57373.toInt() else 0xFF81C784.toInt())
    }

    override fun onDestroy() { super.onDestroy(); scope.cancel() }
}
