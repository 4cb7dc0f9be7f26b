/*
 * Holds the parsed form of a JSON object that describes a device's candidate work: its processes,
 * buffet orders and planned operations, plus flags that mark truncated lists. from reads each
 * field through str, int and arr, so a missing or JSON-null key becomes null and a missing array
 * becomes an empty list. The nested types are plain holders filled only by from.
 */
package com.melveren.kds.model

import org.json.JSONArray
import org.json.JSONObject

data class KdsCandidates(
    val deviceName: String?,
    val machineType: String?,
    val processes: List<Process>,
    val buffetOrders: List<BuffetOrder>,
    val plannedFrontier: List<PlannedOp>,
    val buffetTruncated: Boolean,
    val plannedTruncated: Boolean,
) {
    /**
     * Every field in the nested types is nullable because str and int turn absent keys into null.
     */
    data class Process(
        val processDefinitionId: String?,
        val machineType: String?,
        val name: String?,
        val code: String?,
    )

    data class BuffetOrder(
        val orderId: String?,
        val orderName: String?,
        val customerCompanyName: String?,
        val productCategory: String?,
        val samplePhotoId: String?,
    )

    data class PlannedOp(
        val operationId: String?,
        val orderId: String?,
        val orderName: String?,
        val customerCompanyName: String?,
        val productCategory: String?,
        val samplePhotoId: String?,
        val operationName: String?,
        val position: Int?,
        val status: String?,
        val statusLabel: String?,
    )

    companion object {
        /**
         * isNull is true for both a missing key and JSON null, so both give null; any other value
         * is turned into text by optString, so the number 42 becomes "42".
         */
        private fun str(o: JSONObject, k: String): String? =
            if (o.isNull(k)) null else o.optString(k)

        /**
         * optInt falls back to 0 for a value it cannot read as a number, so a "position" of "abc"
         * gives 0, not null.
         */
        private fun int(o: JSONObject, k: String): Int? =
            if (o.isNull(k)) null else o.optInt(k)

        /** Maps each object element of the named array; non-object elements are skipped. */
        private fun <T> arr(o: JSONObject, name: String, map: (JSONObject) -> T): List<T> {
            val list = ArrayList<T>()
            // A missing key, or a value that is not an array, gives the empty list.
            val a: JSONArray = o.optJSONArray(name) ?: return list
            for (i in 0 until a.length()) {
                a.optJSONObject(i)?.let { list.add(map(it)) }
            }
            return list
        }

        /**
         * Both truncation flags default to false when the key is absent or cannot be read as a
         * boolean.
         */
        fun from(o: JSONObject) = KdsCandidates(
            deviceName = str(o, "deviceName"),
            machineType = str(o, "machineType"),
            processes = arr(o, "processes") { p ->
                Process(
                    processDefinitionId = str(p, "processDefinitionId"),
                    machineType = str(p, "machineType"),
                    name = str(p, "name"),
                    code = str(p, "code"),
                )
            },
            buffetOrders = arr(o, "buffetOrders") { b ->
                BuffetOrder(
                    orderId = str(b, "orderId"),
                    orderName = str(b, "orderName"),
                    customerCompanyName = str(b, "customerCompanyName"),
                    productCategory = str(b, "productCategory"),
                    samplePhotoId = str(b, "samplePhotoId"),
                )
            },
            plannedFrontier = arr(o, "plannedFrontier") { f ->
                PlannedOp(
                    operationId = str(f, "operationId"),
                    orderId = str(f, "orderId"),
                    orderName = str(f, "orderName"),
                    customerCompanyName = str(f, "customerCompanyName"),
                    productCategory = str(f, "productCategory"),
                    samplePhotoId = str(f, "samplePhotoId"),
                    operationName = str(f, "operationName"),
                    position = int(f, "position"),
                    status = str(f, "status"),
                    statusLabel = str(f, "statusLabel"),
                )
            },
            buffetTruncated = o.optBoolean("buffetTruncated", false),
            plannedTruncated = o.optBoolean("plannedTruncated", false),
        )
    }
}
