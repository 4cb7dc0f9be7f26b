package com.melveren.kds

import com.melveren.kds.net.KdsApi
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import start.Device
import stubs.KdsStubServer

/**
 * A getter, so each use reads the current test's application rather than one kept from an earlier
 * test.
 */
val app get() = RuntimeEnvironment.getApplication()

/** Starts the stand-in and saves what a successful activation against it saves; gives its base URL. */
fun activate(stub: KdsStubServer): String {
    val base = stub.start()
    val activation = runBlocking { KdsApi(app, base).activate(stub.kdsCode, stub.activationCode, "test", null) }
    // Keeps the secret the server issued, so later calls that send it are authorized.
    Prefs(app).apply { baseUrl = base; kdsCode = stub.kdsCode; deviceSecret = activation.deviceSecret }
    return base
}

/** The board, launched as the device launches it, once it shows the text. */
fun board(shows: String): Device = Device().apply { launch(); until { shows in texts() } }

fun Device.text(id: Int, vararg args: Any): String = top.getString(id, *args)

/** Types on the open Keypad and confirms. */
fun Device.keypad(entry: String) {
    // Each character is tapped as a key label. A letter that is also an id name is tapped as that
    // view instead; see Device.tap.
    entry.forEach { tap(it.toString()) }
    tap(text(R.string.common_confirm))
}
