/*
 * Reduces an activation code to uppercase letters and digits only.
 */
package com.melveren.kds

object ActivationCodes {
    fun normalize(raw: String): String =
        raw.filter { it.isLetterOrDigit() }.uppercase()
}
