/*
 * Parses one JSON object into a KdsDayTally whose five fields all stay strings, so numeric JSON
 * values arrive as their text and absent or null keys become Kotlin null.
 */
package com.melveren.kds.model

import org.json.JSONObject

data class KdsDayTally(
    val employeeNo: String?,
    val operatorName: String?,
    val totalSheets: String?,
    val reportCount: String?,
    val date: String?,
) {
    companion object {
        // JSON null 或缺失字段 → null，其余取字符串
        private fun JSONObject.optTextOrNull(name: String): String? {
            if (isNull(name)) return null
            return optString(name)
        }

        /**
         * Each field is read on its own, so a partly filled object still yields an instance, with
         * only the missing fields left null.
         */
        fun from(json: JSONObject): KdsDayTally = KdsDayTally(
            employeeNo = json.optTextOrNull("employeeNo"),
            operatorName = json.optTextOrNull("operatorName"),
            totalSheets = json.optTextOrNull("totalSheets"),
            reportCount = json.optTextOrNull("reportCount"),
            date = json.optTextOrNull("date"),
        )
    }
}
