/*
 * Posts the entered code with the stored phone and registration name for verification, saves the
 * returned token, then refreshes app state through the shared mutable states.
 */
package ru.daldenia.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

suspend fun verifyCode(
    code: String,
    prefs: SharedPreferences,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    phone: MutableState<String>,
    regName: MutableState<String>,
    token: MutableState<String>,
    scope: CoroutineScope,
    participant: MutableState<ParticipantInfo?>,
    reports: MutableState<List<RemoteReport>>,
    goalProgress: MutableState<GoalProgress?>,
    notices: MutableState<List<Notice>>,
    screen: MutableState<Screen>,
) {
    busy.value = true; error.value = ""
    try {
        val body = JSONObject().put("phone", phone.value).put("name", regName.value).put("code", code)
        val r = ApiClient.post("/api/auth/verify", body)
        token.value = r.getString("token")
        // Saves token, phone and name to preferences; apply() writes them asynchronously.
        prefs.edit().putString("token", token.value).putString("phone", phone.value).putString("name", regName.value).apply()
        refresh(scope, token, prefs, busy, phone, participant, regName, reports, goalProgress, notices, error, screen)
    } catch (e: Exception) {
        // A failed request or a missing token key lands here, skipping refresh; a null message
        // falls back to the fixed text.
        error.value = e.message ?: "Неверный код"
    }
    // Reset after success or failure, but not if a non-Exception throwable escapes.
    busy.value = false
}
