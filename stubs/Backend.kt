// Stand-in for the backend, which is not here: in memory, on 127.0.0.1; its SMS gateway only keeps and prints codes.
package ru.daldenia.app.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDate
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject
import ru.daldenia.app.ApiException

class Backend(var accessCode: String = "", var release: JSONObject = JSONObject()) {
	class Participant(val id: Int, val phone: String, var name: String, var start: JSONObject? = null) {
		val reports = JSONArray()
		val notices = JSONArray()
		fun notify(kind: String, title: String) = notices.put(JSONObject().put("id", notices.length() + 1).put("kind", kind)
			.put("title", title).put("body", "").put("created", LocalDate.now()).put("read", false))
	}

	val sms = mutableMapOf<String, String>()
	val participants = mutableMapOf<String, Participant>()
	val sessions = mutableMapOf<String?, Participant>()
	private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
	val url = "http://127.0.0.1:${server.address.port}"

	init {
		server.createContext("/") { ex ->
			val (status, out) = try {
				200 to handle(ex.requestURI.path, JSONObject(ex.requestBody.reader().readText().ifEmpty { "{}" }),
					sessions[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")])
			} catch (e: ApiException) {
				e.status to JSONObject().put("error", e.message)
			}
			ex.sendResponseHeaders(status, 0)
			ex.responseBody.use { it.write("$out".toByteArray()) }
		}
		server.start()
	}

	fun stop() = server.stop(0)

	private fun signIn(phone: String, name: String): JSONObject {
		val p = participants.getOrPut(phone) { Participant(participants.size + 1, phone, name).apply { notify("welcome", "Добро пожаловать!") } }
		val token = "t" + Random.nextLong()
		sessions[token] = p
		return JSONObject().put("token", token).put("participant", JSONObject().put("name", p.name))
	}

	private fun handle(path: String, b: JSONObject, p: Participant?): JSONObject {
		val phone = b.optString("phone")
		val code = b.optString("code")
		return when {
			path == "/api/auth/code" -> b.also { sms[phone] = "${Random.nextInt(1000, 10000)}"; println("SMS $phone: ${sms[phone]}") }
			path == "/api/auth/verify" -> if (code == sms[phone]) signIn(phone, b.optString("name")) else throw ApiException(400, "Неверный код")
			path == "/api/auth/admin-login" -> if (code == accessCode.ifEmpty { null }) signIn(phone, "")
				else throw ApiException(403, "Неверный номер или код доступа")
			path == "/api/app/latest" -> release
			p == null -> throw ApiException(401, "Сессия истекла")
			path == "/api/me" -> JSONObject().put("reports", p.reports).put("notices", p.notices).put("progress", progress(p))
				.put("participant", JSONObject().put("id", p.id).put("name", p.name).put("phone", p.phone).put("onboarding_done", p.start != null))
			path == "/api/onboarding" -> b.also { p.start = it }
			path == "/api/profile" -> b.also { p.name = it.getString("name") }
			path == "/api/reports" -> b.put("id", p.reports.length() + 1).put("date", LocalDate.now()).put("status", "На проверке").put("coach", "")
				.also { p.reports.put(it); p.notify("report", "Отчёт получен") }
			else -> throw ApiException(404, path)
		}
	}

	/** Per metric with a start and a target: how far the latest report has come, in %. */
	private fun progress(p: Participant): JSONObject {
		val start = p.start ?: JSONObject()
		val last = p.reports.optJSONObject(p.reports.length() - 1) ?: start
		val metrics = labels.filterKeys { !(start.optDouble(it) + start.optDouble("target_$it")).isNaN() }.map { (key, label) ->
			val from = start.getDouble(key)
			val to = start.getDouble("target_$key")
			val now = last.optDouble(key, from)
			val done = if (from == to) 100.0 else ((from - now) / (from - to) * 100).coerceIn(0.0, 100.0)
			JSONObject().put("key", key).put("label", label).put("unit", if (key == "weight") "кг" else "см").put("start", from)
				.put("current", now).put("target", to).put("progress", done).put("achieved", done >= 100)
		}
		return JSONObject().put("overall", metrics.sumOf { it.getDouble("progress") } / metrics.size.coerceAtLeast(1))
			.put("achieved", metrics.isNotEmpty() && metrics.all { it.getBoolean("achieved") })
			.put("deadline", start.optString("deadline")).put("metrics", JSONArray(metrics))
	}

	private val labels = mapOf("weight" to "Вес", "chest" to "Грудь", "waist" to "Талия", "abdomen" to "Живот", "hips" to "Бёдра",
		"leg_left" to "Левая нога", "leg_right" to "Правая нога")
}
