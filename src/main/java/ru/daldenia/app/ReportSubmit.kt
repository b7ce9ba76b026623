/*
 * Posts one measurement report with its comment under the given token, toggling busy through
 * onBusy and calling onSaved or onError afterwards.
 */
package ru.daldenia.app

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun submitReport(
    onBusy: (Boolean) -> Unit,
    token: String,
    onSaved: () -> Unit,
    onError: (String) -> Unit,
    localError: MutableState<String>,
    r: MutableState<MeasurementReport>,
) {
    onBusy(true)
    localError.value = ""
    try {
        val body = JSONObject()
            .put("weight", r.value.weight)
            .put("height", r.value.height)
            .put("chest", r.value.chest)
            .put("waist", r.value.waist)
            .put("abdomen", r.value.abdomen)
            .put("hips", r.value.hips)
            .put("leg_left", r.value.legLeft)
            .put("leg_right", r.value.legRight)
            .put("comment", r.value.comment)
        ApiClient.post("/api/reports", body, token)
        onSaved()
    } catch (e: Exception) {
        // onError receives exactly the text stored here, so the caller and the local state always
        // show the same message.
        localError.value = e.message ?: "Не удалось отправить отчёт"
        onError(localError.value)
    }
    onBusy(false)
}
