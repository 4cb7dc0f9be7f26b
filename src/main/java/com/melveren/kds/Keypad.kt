/*
 * Shows a dialog with a number display above a three-column keypad and passes the typed text to
 * onConfirm when the user confirms. Every key press edits one StringBuilder, and each press
 * redraws the display from it, showing 0 while it is empty. Cancel closes the dialog without
 * calling back.
 */
package com.melveren.kds

import android.app.Activity
import android.view.Gravity
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton

/**
 * 简单的弹出数字键盘。
 */
object Keypad {
    fun show(act: Activity, title: String, decimal: Boolean, onConfirm: (String) -> Unit) {
        // The display only mirrors this buffer, and onConfirm receives the buffer, so confirming
        // an untouched keypad yields an empty string rather than 0.
        val sb = StringBuilder()
        val view = TextView(act).apply {
            textSize = 34f
            gravity = Gravity.END
            setPadding(dp(act, 16), dp(act, 20), dp(act, 16), dp(act, 20))
            text = "0"
        }
        val grid = GridLayout(act).apply {
            columnCount = 3
            // Twelve keys fill four rows of three; without decimal the bottom-left slot is an
            // empty, disabled key.
            val keys = listOf("1","2","3","4","5","6","7","8","9", if (decimal) "." else "", "0", "⌫")
            for (k in keys) {
                val btn = MaterialButton(act).apply {
                    text = k
                    textSize = 24f
                    isEnabled = k.isNotEmpty()
                    layoutParams = GridLayout.LayoutParams().apply {
                        width = dp(act, 96); height = dp(act, 68)
                        setMargins(dp(act, 6), dp(act, 6), dp(act, 6), dp(act, 6))
                    }
                    setOnClickListener {
                        when (k) {
                            "" -> {}
                            "." -> if (!sb.contains(".")) sb.append(if (sb.isEmpty()) "0." else ".")
                            "⌫" -> { if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1) }
                            else -> sb.append(k)
                        }
                        view.text = if (sb.isEmpty()) "0" else sb.toString()
                    }
                }
                addView(btn)
            }
        }
        val col = LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(act, 16), dp(act, 8), dp(act, 16), dp(act, 8))
            addView(view); addView(grid)
        }
        AlertDialog.Builder(act)
            .setTitle(title)
            .setView(col)
            .setPositiveButton(act.getString(R.string.common_confirm)) { _, _ -> onConfirm(sb.toString().trim()) }
            .setNegativeButton(act.getString(R.string.common_cancel), null)
            .show()
    }
    private fun dp(a: Activity, v: Int) = (v * a.resources.displayMetrics.density).toInt()
}
