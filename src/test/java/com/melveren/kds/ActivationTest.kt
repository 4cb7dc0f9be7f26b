/*
 * Covers first start and activation, the language buttons and the boot receiver. With nothing
 * saved, launching the board lands on activation. A good activation stores the base URL, code and
 * secret and opens the board. Missing codes are rejected on the screen, and a server refusal
 * leaves every preference at its default. Both boot broadcasts start the board, while other
 * broadcasts do not.
 */
package com.melveren.kds

import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Device
import stubs.KdsStubServer

@RunWith(RobolectricTestRunner::class)
class ActivationTest {
    private val stub = KdsStubServer()

    @After
    fun stop() = stub.shutdown()

    /** The launcher's board, not activated, hands over to activation. */
    private fun activation() = Device().apply { launch(); until { top is ActivationActivity } }

    @Test
    fun activationSavesTheDeviceAndOpensTheBoard() {
        val base = stub.start()
        val d = activation()
        // The activation screen is kept so its status line can still be read after the board has
        // opened.
        val screen = d.top
        d.type("etCode", stub.kdsCode)
        // The activation code is entered in lower case with a space, and activation is expected to
        // succeed.
        d.type("etActivationCode", "abcd 2345")
        d.type("etUrl", base)
        d.tap("btnActivate")
        d.until { d.top is MainActivity && stub.deviceName in d.texts() }
        assertEquals(screen.getString(R.string.activation_success, stub.deviceName),
            screen.findViewById<TextView>(R.id.tvStatus)!!.text.toString())
        val prefs = Prefs(app)
        assertEquals(base, prefs.baseUrl)
        assertEquals(stub.kdsCode, prefs.kdsCode)
        assertTrue(prefs.deviceSecret!!.isNotBlank())
    }

    @Test
    fun missingCodesAndARefusalSaveNothing() {
        val base = stub.start()
        val d = activation()
        val status = d.view("tvStatus") as TextView
        d.tap("btnActivate")
        // With every field empty, the code prompt appears without any request.
        assertEquals(d.text(R.string.activation_enter_code), status.text.toString())
        d.type("etCode", stub.kdsCode)
        // Spaces, dashes and underscores alone count as no activation code.
        d.type("etActivationCode", " - _ ")
        d.tap("btnActivate")
        assertEquals(d.text(R.string.activation_enter_activation_code), status.text.toString())
        d.type("etActivationCode", "ABCD-9999")
        d.type("etUrl", base)
        d.tap("btnActivate")
        // The server's refusal reason appears inside the failure message.
        val refused = d.text(R.string.activation_failed, "unknown KDS code or wrong activation code")
        d.until { status.text.toString() == refused }
        val prefs = Prefs(app)
        assertEquals(Prefs.DEFAULT_BASE, prefs.baseUrl)
        assertNull(prefs.kdsCode)
        assertNull(prefs.deviceSecret)
    }

    @Test
    fun languageButtonsSaveTheTagAndRebuildTheScreen() {
        val d = activation()
        // The test expects seven language buttons.
        assertEquals(7, (d.view("llLang") as LinearLayout).childCount)
        d.tap("English")
        // After a button is tapped, the screen must rebuild with the new language, and the
        // matching tag must be saved.
        d.until { (d.view("tvTitle") as TextView).text.toString() == "Activate this board" }
        assertEquals("en-US", Prefs(app).localeTag)
        d.tap("中文")
        d.until { (d.view("tvTitle") as TextView).text.toString() == "激活本看板" }
        assertEquals("zh-CN", Prefs(app).localeTag)
    }

    @Test
    fun bootStartsTheBoard() {
        // Each boot action must start MainActivity; the looper is idled so the broadcast is
        // delivered first.
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON")) {
            app.sendBroadcast(Intent(action))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        }
        // Any other action must start nothing.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
