/*
 * Tests the work picker on the board against the stub server. The first test starts a planned
 * operation from the corner button, then starts an order with a chosen process. The second test
 * checks the empty picker message and the load failure message.
 */
package com.melveren.kds

import android.view.View
import com.melveren.kds.net.KdsApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.KdsStubServer

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    private val stub = KdsStubServer()

    @After
    fun stop() = stub.shutdown()

    @Test
    fun pickingAPlannedOperationOrAnOrderAndAProcessMakesItTheTask() {
        val base = activate(stub)
        val d = board("Cut panels")
        d.tap("btnPickerCorner")
        d.until { "Trim edges" in d.texts() }
        assertTrue(d.text(R.string.picker_machine_type, "CUTTER") in d.texts())
        // The header must carry the buffet group's title and its count of three orders.
        assertTrue(d.text(R.string.picker_group_header, d.text(R.string.picker_group_buffet), 3) in d.texts())
        d.tap("Trim edges")
        d.keypad("1001")
        d.until { d.view("picker").visibility == View.GONE && d.text(R.string.board_operator, "Li Wei") in d.texts() }
        // The tapped planned operation, id 102, must become the stub's current operation.
        assertEquals(102L, stub.current!!.id)

        // Aborts the running operation through the API before picking again.
        runBlocking { KdsApi(app, base).action(stub.kdsCode, "ABORT", null, "1001", "OTHER", null) }
        d.tap("btnPickerCorner")
        d.until { "Order B-7" in d.texts() }
        d.tap("Order B-7")
        d.keypad("1002")
        // TRIM is the process chosen in the dialog that chooseProcess shows.
        d.tap("TRIM")
        d.until { d.view("picker").visibility == View.GONE && d.text(R.string.board_operator, "Anna Rossi") in d.texts() }
        assertEquals("Order B-7", stub.current!!.order.name)
        assertEquals("TRIM", stub.current!!.process.code)
    }

    @Test
    fun emptyPickerAndLoadFailure() {
        activate(stub)
        // With no orders, no operations and no current task, the board shows the device name and
        // the large picker button.
        stub.orders.clear()
        stub.ops.clear()
        stub.current = null
        val d = board(stub.deviceName)
        d.tap("btnPickerHero")
        d.until { d.text(R.string.picker_empty) + " " + d.text(R.string.picker_empty_machine_suffix, "CUTTER") in d.texts() }
        d.tap("btnPickerClose")
        // With the server stopped, reopening the picker must show the load failure prefix followed
        // by a reason.
        stub.shutdown()
        d.tap("btnPickerHero")
        d.until { d.texts().any { it.startsWith(d.text(R.string.picker_load_failed, "")) } }
    }
}
