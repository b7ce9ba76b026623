/*
 * Saves the trimmed display name with an authorised POST and puts a success or error message into
 * msg, which is also passed to onError.
 */
package ru.daldenia.app

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun submitProfile(
    onBusy: (Boolean) -> Unit,
    token: String,
    onSaved: () -> Unit,
    onError: (String) -> Unit,
    msg: MutableState<String>,
    name: MutableState<String>,
) {
    onBusy(true)
    msg.value = ""
    try {
        val body = JSONObject().put("name", name.value.trim())
        ApiClient.post("/api/profile", body, token)
        msg.value = "Имя сохранено"
        onSaved()
    } catch (e: Exception) {
        msg.value = e.message ?: "Ошибка"
        onError(msg.value)
    }
    onBusy(false)
}
