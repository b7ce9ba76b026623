/*
 * Sends the first-run questionnaire, current measurements together with goal targets and a
 * deadline, as one authorised POST, and reports the outcome to the caller through callbacks and
 * the local error state.
 */
package ru.daldenia.app

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun submitOnboarding(
    onBusy: (Boolean) -> Unit,
    token: String,
    onSaved: () -> Unit,
    onError: (String) -> Unit,
    localError: MutableState<String>,
    cur: MutableState<MeasurementReport>,
    target: MutableState<GoalTarget>,
) {
    onBusy(true)
    localError.value = ""
    try {
        // The current values use plain keys and the goals the same keys with a target_ prefix, for
        // example waist and target_waist.
        val body = JSONObject()
            .put("weight", cur.value.weight)
            .put("height", cur.value.height)
            .put("chest", cur.value.chest)
            .put("waist", cur.value.waist)
            .put("abdomen", cur.value.abdomen)
            .put("hips", cur.value.hips)
            .put("leg_left", cur.value.legLeft)
            .put("leg_right", cur.value.legRight)
            .put("target_weight", target.value.weight)
            .put("target_chest", target.value.chest)
            .put("target_waist", target.value.waist)
            .put("target_abdomen", target.value.abdomen)
            .put("target_hips", target.value.hips)
            .put("target_leg_left", target.value.legLeft)
            .put("target_leg_right", target.value.legRight)
            .put("deadline", dateToIso(target.value.deadline))
        ApiClient.post("/api/onboarding", body, token)
        onSaved()
    } catch (e: Exception) {
        // When the exception has no message, a fixed fallback text is shown, and onError receives
        // exactly what was stored.
        localError.value = e.message ?: "Не удалось сохранить анкету"
        onError(localError.value)
    }
    onBusy(false)
}
