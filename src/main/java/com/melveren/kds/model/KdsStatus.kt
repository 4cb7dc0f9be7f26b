/*
 * Holds one status snapshot for a display device and builds it from a parsed JSON object through
 * the companion's from. from first turns the nested arrays and objects into lists of ReportEcho,
 * RecentReport and NextUp, then reads the top-level fields. An absent key or an explicit JSON null
 * becomes Kotlin null. A missing array gives an empty list, and a missing flag or count falls back
 * to false or 0.
 */
package com.melveren.kds.model

import org.json.JSONObject

data class KdsStatus(
    val deviceId: String?,
    val deviceName: String?,
    val onlineStatus: String?,
    val serverTime: String?,
    val requiresEmployeeCode: Boolean,
    val operationId: String?,
    val taskName: String?,
    val stepStatus: String?,
    val statusLabel: String?,
    val orderName: String?,
    val productLabel: String?,
    val processLabel: String?,
    val plannedQuantity: String?,
    val reportedAmount: String?,
    val quantityUnit: String?,
    val operatorName: String?,
    val startedAt: String?,
    val allowedActions: List<String>,
    val message: String?,
    val reportEcho: ReportEcho?,
    val recentReports: List<RecentReport>,
    val activeParticipantCount: Int,
    val nextUp: List<NextUp>,
) {
    /**
     * Built only when the payload's reportEcho value is a JSON object.
     */
    data class ReportEcho(
        val submittedByName: String?,
        val quantity: String?,
    )

    data class RecentReport(
        val operatorName: String?,
        val quantity: String?,
        val at: String?,
    )

    /**
     * position is null, not 0, when the key is absent or null, so callers can tell a missing
     * position from position zero.
     */
    data class NextUp(
        val operationId: String?,
        val operationName: String?,
        val position: Int?,
    )

    companion object {
        /**
         * isNull is true both for a missing key and for JSONObject.NULL, so either case yields
         * null instead of optString's empty-string default; a non-string value such as 12 comes
         * back as its text "12".
         */
        private fun readString(obj: JSONObject, key: String): String? =
            if (obj.isNull(key)) null else obj.optString(key)

        /**
         * Same null rule as readString, applied to the reportEcho object's fields.
         */
        private fun readEchoString(obj: JSONObject, key: String): String? =
            if (obj.isNull(key)) null else obj.optString(key)

        /**
         * Same null rule as readString; used for both recentReports and nextUp entries.
         */
        private fun readReportString(obj: JSONObject, key: String): String? =
            if (obj.isNull(key)) null else obj.optString(key)

        fun from(o: JSONObject): KdsStatus {
            val allowedActions = mutableListOf<String>()
            // optJSONArray gives null when the key is missing or not an array, which leaves
            // allowedActions empty.
            val arr = o.optJSONArray("allowedActions")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    allowedActions.add(arr.getString(i))
                }
            }
            // A missing or non-object reportEcho leaves the field null rather than building an
            // echo full of nulls.
            val reportEcho = o.optJSONObject("reportEcho")?.let {
                ReportEcho(
                    submittedByName = readEchoString(it, "submittedByName"),
                    quantity = readEchoString(it, "quantity"),
                )
            }
            val recentReports = mutableListOf<RecentReport>()
            val recentArr = o.optJSONArray("recentReports")
            if (recentArr != null) {
                for (i in 0 until recentArr.length()) {
                    // Non-object entries are skipped, so an array such as [{...}, 5, {...}] yields
                    // two reports, not three.
                    val ro = recentArr.optJSONObject(i) ?: continue
                    recentReports.add(
                        RecentReport(
                            operatorName = readReportString(ro, "operatorName"),
                            quantity = readReportString(ro, "quantity"),
                            at = readReportString(ro, "at"),
                        ),
                    )
                }
            }
            val nextUp = mutableListOf<NextUp>()
            val nextArr = o.optJSONArray("nextUp")
            if (nextArr != null) {
                for (i in 0 until nextArr.length()) {
                    // Same skipping rule as recentReports, so positions in the list need not match
                    // array indexes.
                    val no = nextArr.optJSONObject(i) ?: continue
                    nextUp.add(
                        NextUp(
                            operationId = readReportString(no, "operationId"),
                            operationName = readReportString(no, "operationName"),
                            position = if (no.isNull("position")) null else no.optInt("position"),
                        ),
                    )
                }
            }
            return KdsStatus(
                deviceId = readString(o, "deviceId"),
                deviceName = readString(o, "deviceName"),
                onlineStatus = readString(o, "onlineStatus"),
                serverTime = readString(o, "serverTime"),
                requiresEmployeeCode = o.optBoolean("requiresEmployeeCode", false),
                operationId = readString(o, "operationId"),
                taskName = readString(o, "taskName"),
                stepStatus = readString(o, "stepStatus"),
                statusLabel = readString(o, "statusLabel"),
                orderName = readString(o, "orderName"),
                productLabel = readString(o, "productLabel"),
                processLabel = readString(o, "processLabel"),
                plannedQuantity = readString(o, "plannedQuantity"),
                reportedAmount = readString(o, "reportedAmount"),
                quantityUnit = readString(o, "quantityUnit"),
                operatorName = readString(o, "operatorName"),
                startedAt = readString(o, "startedAt"),
                allowedActions = allowedActions,
                message = readString(o, "message"),
                reportEcho = reportEcho,
                recentReports = recentReports,
                activeParticipantCount = o.optInt("activeParticipantCount", 0),
                nextUp = nextUp,
            )
        }
    }
}
