/*
 * Logs in with the entered phone and access code, saves the returned token, phone and name to
 * state and SharedPreferences, then calls refresh with the same shared states to load the account
 * data.
 */
package ru.daldenia.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

suspend fun daldeNiaLogin(
    prefs: SharedPreferences,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    phone: MutableState<String>,
    accessCode: MutableState<String>,
    token: MutableState<String>,
    regName: MutableState<String>,
    scope: CoroutineScope,
    participant: MutableState<ParticipantInfo?>,
    reports: MutableState<List<RemoteReport>>,
    goalProgress: MutableState<GoalProgress?>,
    notices: MutableState<List<Notice>>,
    screen: MutableState<Screen>,
) {
    busy.value = true
    error.value = ""
    try {
        val r = ApiClient.post(
            "/api/auth/admin-login",
            JSONObject().put("phone", phone.value).put("code", accessCode.value),
        )
        // getString throws when the response has no token, so that case ends in the catch and the
        // access code is kept.
        token.value = r.getString("token")
        accessCode.value = ""
        // regName changes only when the response has a non-blank participant name; otherwise the
        // current name is the one persisted.
        r.optJSONObject("participant")?.optString("name")?.takeIf { it.isNotBlank() }?.let { regName.value = it }
        prefs.edit()
            .putString("token", token.value)
            .putString("phone", phone.value)
            .putString("name", regName.value)
            .apply()
        refresh(scope, token, prefs, busy, phone, participant, regName, reports, goalProgress, notices, error, screen)
    } catch (e: Exception) {
        error.value = e.message ?: "Неверный номер или код доступа"
    }
    busy.value = false
}
