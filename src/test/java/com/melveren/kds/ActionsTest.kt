/*
 * Drives the board in Robolectric against a stub server. Each test activates, opens the board,
 * taps buttons and enters keypad values, then checks the texts on screen and the stub's records.
 * Worker ids map to names through the stub: 1001 appears as Li Wei, 1002 as Anna Rossi, and 1003
 * is refused as a disabled operator. started sets up a task already in progress by calling the API
 * directly, so a test starts from the state it needs.
 */
package com.melveren.kds

import android.widget.EditText
import com.melveren.kds.net.KdsApi
import java.math.BigDecimal
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Device
import stubs.KdsStubServer

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    /**
     * A fresh stub for each test, shut down after it.
     */
    private val stub = KdsStubServer()

    @After
    fun stop() = stub.shutdown()

    /** The board with its task already started (and reported on) from elsewhere. */
    private fun started(vararg reports: String): Device {
        val base = activate(stub)
        val api = KdsApi(app, base)
        runBlocking {
            api.action(stub.kdsCode, "START", null, "1001", null, null)
            reports.forEach { api.action(stub.kdsCode, "REPORT", it, "1001", null, null) }
        }
        return board("Cut panels")
    }

    private fun Device.shows(text: String) = until { text in texts() }

    @Test
    fun start() {
        activate(stub)
        val d = board("Cut panels")
        d.tap(d.text(R.string.action_start))
        d.keypad("1001")
        d.shows(d.text(R.string.board_operator, "Li Wei"))
        assertEquals("IN_PROGRESS", stub.current!!.status)
    }

    @Test
    fun report() {
        // The report is made as 1002, so the flash names Anna Rossi, the submitter, not 1001, who
        // started the task.
        val d = started()
        d.tap("btnReport")
        d.keypad("1002")
        d.keypad("25")
        d.shows(d.text(R.string.report_flash_big, "25"))
        assertTrue(d.text(R.string.report_flash_sub, "Anna Rossi") in d.texts())
        d.shows(d.text(R.string.board_qty_reported_plan, "25", "120", "sheets"))
    }

    @Test
    fun finishWithALastQuantity() {
        // With 100 already reported, a finish carrying 20 should leave the operation COMPLETED at
        // 120. The board then shows the stub's next operation.
        val d = started("100")
        d.tap(d.text(R.string.action_finish))
        d.keypad("1001")
        d.keypad("20")
        // The confirmation text must match finishTask's layout: the message, a newline, then the
        // extra quantity line.
        assertTrue(d.text(R.string.finish_confirm_msg, "Cut panels") + "\n" + d.text(R.string.finish_extra, "20") in d.texts())
        d.tap(d.text(R.string.finish_confirm_button))
        d.shows("Trim edges")
        assertEquals("COMPLETED", stub.ops[0].status)
        assertEquals(BigDecimal(120), stub.ops[0].reported)
    }

    @Test
    fun abortWithANote() {
        val d = started()
        d.tap(d.text(R.string.action_abort))
        d.keypad("1001")
        d.tap(d.text(R.string.abort_reason_other))
        // OTHER opens a note dialog, and the note is typed into its only EditText.
        d.shown(d.dialog!!.window!!.decorView).filterIsInstance<EditText>().single().setText("roller jammed")
        d.tap(d.text(R.string.common_confirm))
        d.tap(d.text(R.string.abort_confirm_button))
        d.shows("Cut panels aborted (OTHER): roller jammed")
        assertEquals("ABORTED", stub.ops[0].status)
    }

    @Test
    fun dayTally() {
        // Two reports of 7 and 5.5 should total 12.5, with a count of 2 and today's date.
        val d = started("7", "5.5")
        d.tap("btnDayTally")
        d.keypad("1001")
        d.shows(d.text(R.string.daytally_flash_big, "12.5"))
        assertTrue(d.text(R.string.daytally_flash_sub, "Li Wei", "2", LocalDate.now().toString()) in d.texts())
    }

    @Test
    fun emptyAndOverPlanReports() {
        // First an empty quantity must raise the alert. Then 100 + 30 against a plan of 120 must
        // ask for confirmation, and afterwards the board shows 130 of 120 with the emphasized
        // finish button.
        val d = started("100")
        d.tap("btnReport")
        d.keypad("1001")
        d.keypad("")
        assertTrue(d.text(R.string.report_enter_qty) in d.texts())
        d.tap(d.text(R.string.common_ok))
        d.tap("btnReport")
        d.keypad("1001")
        d.keypad("30")
        assertTrue(d.text(R.string.report_over_plan_msg, "100", "30", "120") in d.texts())
        d.tap(d.text(R.string.report_over_plan_confirm))
        d.shows(d.text(R.string.board_qty_reported_plan, "130", "120", "sheets"))
        assertTrue(d.text(R.string.action_finish_emphasized) in d.texts())
    }

    @Test
    fun disabledWorkerIsRefused() {
        // A refused worker should produce the failure alert with the server's error text and leave
        // the operation READY.
        activate(stub)
        val d = board("Cut panels")
        d.tap(d.text(R.string.action_start))
        d.keypad("1003")
        d.shows(d.text(R.string.action_failed, d.text(R.string.kds_err_operator_disabled)))
        assertEquals("READY", stub.current!!.status)
    }

    @Test
    fun keypadRules() {
        activate(stub)
        val d = board("Cut panels")
        var entry: String? = null
        Keypad.show(d.top, "qty", true) { entry = it }
        listOf(".", "5", ".", "2", "⌫", "⌫", "⌫", "3").forEach { d.tap(it) }
        d.tap(d.text(R.string.common_confirm))
        assertEquals("03", entry)
    }
}
