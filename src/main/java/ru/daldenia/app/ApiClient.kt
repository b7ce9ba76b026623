/*
 * Talks to the backend with JSON over HttpURLConnection and turns the /api/me answer into the
 * app's Compose state. post runs on Dispatchers.IO and throws ApiException for any status of 300
 * or more; get, newerRelease and refresh all go through it. refresh fills reports, progress,
 * notices and participant in that order, then picks the screen.
 */
package ru.daldenia.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.*
import org.json.JSONObject

/** JSON over HTTP; a failed answer throws ApiException with the server's error text. */
object ApiClient {
	var baseUrl = BuildConfig.API_BASE_URL

	suspend fun get(path: String, token: String = "") = post(path, null, token)

	/** Without a body it is a GET. */
	suspend fun post(path: String, body: JSONObject?, token: String = "") = withContext(Dispatchers.IO) {
		val c = URL(baseUrl + path).openConnection() as HttpURLConnection
		c.setRequestProperty("Authorization", "Bearer $token")
		// Setting doOutput makes HttpURLConnection send a POST, and the body goes out as the JSON
		// text in UTF-8.
		if (body != null) c.apply { doOutput = true }.outputStream.use { it.write("$body".toByteArray()) }
		val ok = c.responseCode < 300
		// A missing or non-JSON body becomes an empty object, so a failed call's message falls
		// back to "HTTP 500" and a successful call yields {}.
		val json = runCatching { JSONObject((if (ok) c.inputStream else c.errorStream).reader().readText()) }.getOrDefault(JSONObject())
		if (!ok) throw ApiException(c.responseCode, json.optString("error", "HTTP ${c.responseCode}"))
		json
	}

	/**
	 * Null unless the server's version_code is strictly above the installed one, and a missing
	 * code reads as 0. Server 14 against installed 13 gives an AppUpdateInfo, while 13 against 13
	 * gives null.
	 */
	suspend fun newerRelease() = get("/api/app/latest").takeIf { it.optInt("version_code") > BuildConfig.VERSION_CODE }?.run {
		AppUpdateInfo(getString("version"), getInt("version_code"), getJSONArray("changes").run { List(length()) { getString(it) } }, getString("download_url"))
	}
}

/** ДД.ММ.ГГГГ into ГГГГ-ММ-ДД. */
fun dateToIso(date: String) = if (date.isBlank()) "" else date.trim().split(".").reversed().joinToString("-") { it.padStart(2, '0') }

/**
 * optDouble gives NaN for an absent or non-numeric value, which becomes null; a numeric string
 * such as "75" reads as 75.0.
 */
private fun JSONObject.num(key: String) = optDouble(key).takeUnless { it.isNaN() }

private fun <T> JSONObject.list(key: String, item: JSONObject.() -> T) = getJSONArray(key).run { List(length()) { getJSONObject(it).item() } }

fun refresh(
	scope: CoroutineScope,
	token: MutableState<String>,
	prefs: SharedPreferences,
	busy: MutableState<Boolean>,
	phone: MutableState<String>,
	participant: MutableState<ParticipantInfo?>,
	regName: MutableState<String>,
	reports: MutableState<List<RemoteReport>>,
	goalProgress: MutableState<GoalProgress?>,
	notices: MutableState<List<Notice>>,
	error: MutableState<String>,
	screen: MutableState<Screen>,
) = scope.launch {
	busy.value = true
	try {
		val r = ApiClient.get("/api/me", token.value)
		reports.value = r.list("reports") {
			RemoteReport(getInt("id"), getString("date"), num("weight"), num("height"), num("chest"), num("waist"), num("abdomen"),
				num("hips"), num("leg_left"), num("leg_right"), getString("status"), getString("coach"), getString("comment"))
		}
		goalProgress.value = r.getJSONObject("progress").run {
			GoalProgress(getDouble("overall"), getBoolean("achieved"), optString("deadline").ifEmpty { null }, list("metrics") {
				GoalMetric(getString("key"), getString("label"), getString("unit"), num("start"), num("current"), num("target"),
					getDouble("progress"), getBoolean("achieved"))
			})
		}
		notices.value = r.list("notices") {
			Notice(getInt("id"), getString("title"), getString("body"), getString("kind"), getString("created"), getBoolean("read"))
		}
		val me = r.getJSONObject("participant").run {
			ParticipantInfo(getInt("id"), getString("name"), getString("phone"), getBoolean("onboarding_done"))
		}
		participant.value = me
		phone.value = me.phone
		if (me.name.isNotBlank()) regName.value = me.name
		// Screens at or below ONBOARDING in Screen's order move on to HOME, and later screens are
		// left as they are.
		if (!me.onboardingDone) screen.value = Screen.ONBOARDING
		else if (screen.value <= Screen.ONBOARDING) screen.value = Screen.HOME
	} catch (e: Exception) {
		// Only a 401 drops the session: all preferences are cleared and the phone screen is shown.
		// Any other failure, including a malformed answer, keeps the current state and only sets
		// the message.
		if ((e as? ApiException)?.status == 401) {
			prefs.edit().clear().apply()
			token.value = ""
			screen.value = Screen.PHONE
		}
		error.value = e.message.orEmpty()
	}
	busy.value = false
}
