/*
 * Relaunches MainActivity in a new task after the device boots, including on quick-boot power-on
 * broadcasts.
 */
package com.melveren.kds

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 开机完成后拉起 MainActivity。
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON" -> {
                val i = Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // runCatching drops any exception from startActivity, so a refused launch does not
                // crash the receiver.
                runCatching { context.startActivity(i) }
            }
        }
    }
}
