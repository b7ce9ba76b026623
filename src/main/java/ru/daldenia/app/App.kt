/*
 * Builds the whole app as one Compose column that switches on a screen state: phone and SMS
 * sign-in, the onboarding questionnaire, home, report, progress, history and profile. All state is
 * remembered in App and handed to the sign-in and submit functions and to refresh, which reloads
 * everything from /api/me and may change the screen. Every button runs its job in the
 * composition's coroutine scope and is disabled while busy is set. The token, phone and name start
 * from the "daldenia" preferences, and a stored token triggers one refresh on first composition.
 */
package ru.daldenia.app

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.*
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.json.JSONObject
import ru.daldenia.app.Screen.*

private val labels = listOf("Вес, кг", "Рост, см", "Грудь", "Талия", "Живот", "Бёдра", "Левая нога", "Правая нога")

/**
 * The initial value is used only on first composition; later recompositions return the same
 * holder.
 */
@Composable
private fun <T> state(value: T) = remember { mutableStateOf(value) }

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit) =
	OutlinedTextField(value, onChange, label = { Text(label) }, singleLine = true)

@Composable
private fun Field(label: String, value: MutableState<String>) = Field(label, value.value) { value.value = it }

/**
 * Pairs labels and values by index, so values needs at least as many entries as labels. An edit
 * hands back a copy of the whole list with only entry i replaced.
 */
@Composable
private fun Fields(labels: List<String>, values: List<String>, onChange: (List<String>) -> Unit) = labels.forEachIndexed { i, label ->
	Field(label, values[i]) { onChange(values.toMutableList().apply { set(i, it) }) }
}

@Composable
fun App() {
	val prefs = LocalContext.current.getSharedPreferences("daldenia", 0)
	val scope = rememberCoroutineScope()
	val token = state(prefs.getString("token", "")!!)
	val phone = state(prefs.getString("phone", "")!!)
	val name = state(prefs.getString("name", "")!!)
	val code = state("")
	val accessCode = state("")
	val busy = state(false)
	val error = state("")
	val participant = state<ParticipantInfo?>(null)
	val reports = state(listOf<RemoteReport>())
	val goalProgress = state<GoalProgress?>(null)
	val notices = state(listOf<Notice>())
	val screen = state(PHONE)
	val form = state(MeasurementReport())
	val target = state(GoalTarget())
	// Asked once per composition of App; any failure, including having no network, leaves it null
	// and hides the update card.
	val update by produceState<AppUpdateInfo?>(null) { value = runCatching { ApiClient.newerRelease() }.getOrNull() }
	val reload: () -> Unit = { refresh(scope, token, prefs, busy, phone, participant, name, reports, goalProgress, notices, error, screen) }
	// Clears the error first, so a message never carries over to the next screen.
	val go = { s: Screen -> error.value = ""; screen.value = s }
	val onBusy = { b: Boolean -> busy.value = b }
	@Composable
	fun Action(text: String, job: suspend () -> Unit) = Button({ scope.launch { job() } }, enabled = !busy.value) { Text(text) }
	@Composable
	fun Measurements() = with(form.value) {
		Fields(labels, listOf(weight, height, chest, waist, abdomen, hips, legLeft, legRight)) {
			form.value = MeasurementReport(it[0], it[1], it[2], it[3], it[4], it[5], it[6], it[7], comment)
		}
	}
	LaunchedEffect(Unit) { if (token.value.isNotEmpty()) reload() }
	Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
		when (screen.value) {
			PHONE -> {
				Field("Телефон", phone)
				Field("Имя", name)
				Action("Получить код по SMS") {
					runCatching { ApiClient.post("/api/auth/code", JSONObject().put("phone", phone.value)) }
						.onSuccess { go(OTP) }.onFailure { error.value = it.message.orEmpty() }
				}
				Field("Код доступа", accessCode)
				Action("Войти по коду доступа") {
					daldeNiaLogin(prefs, busy, error, phone, accessCode, token, name, scope, participant, reports, goalProgress, notices, screen)
				}
			}
			OTP -> {
				Field("Код из SMS", code)
				Action("Войти") {
					verifyCode(code.value, prefs, busy, error, phone, name, token, scope, participant, reports, goalProgress, notices, screen)
				}
				Action("Другой номер") { go(PHONE) }
			}
			ONBOARDING -> {
				Measurements()
				with(target.value) {
					// Height is dropped and the deadline appended, so the eight labels line up
					// with the eight values below and with GoalTarget's arguments.
					Fields(labels.minus("Рост, см").map { "Цель: $it" } + "Срок (ДД.ММ.ГГГГ)",
						listOf(weight, chest, waist, abdomen, hips, legLeft, legRight, deadline)) {
						target.value = GoalTarget(it[0], it[1], it[2], it[3], it[4], it[5], it[6], it[7])
					}
				}
				Action("Сохранить анкету") {
					submitOnboarding(onBusy, token.value, reload, {}, error, form, target)
				}
			}
			HOME -> {
				Text("Здравствуйте, ${name.value}!")
				update?.let {
					Text("Доступна версия ${it.version}\n" + it.changes.joinToString("\n"))
					val uri = LocalUriHandler.current
					Action("Скачать") { uri.openUri(it.downloadUrl) }
				}
				// Unread notices get a leading dot.
				for (n in notices.value) Text((if (n.read) "" else "● ") + "${n.title} ${n.body}")
				for ((text, s) in listOf("Отправить отчёт" to REPORT, "Прогресс" to PROGRESS, "История" to HISTORY, "Профиль" to PROFILE)) {
					Action(text) { go(s) }
				}
			}
			REPORT -> {
				Measurements()
				Field("Комментарий", form.value.comment) { form.value = form.value.copy(comment = it) }
				Action("Отправить") {
					submitReport(onBusy, token.value, { reload(); go(HOME) }, {}, error, form)
				}
			}
			// Shows nothing until the first refresh has filled goalProgress.
			PROGRESS -> goalProgress.value?.run {
				// toInt truncates, so an overall of 49.9 shows as 49%.
				Text("Прогресс: ${overall.toInt()}%" + (if (achieved) ", цель достигнута" else "") + "\nСрок: ${deadline ?: "—"}")
				for (m in metrics) Text("${m.label}: ${m.start} → ${m.current} (цель ${m.target} ${m.unit}) ${m.progress.toInt()}%" +
					if (m.achieved) " ✓" else "")
			}
			HISTORY -> for (r in reports.value) with(r) {
				// Metrics the report left empty print as a dash.
				Text("$date: ${listOf(weight, height, chest, waist, abdomen, hips, legLeft, legRight).joinToString(" / ") { "${it ?: "—"}" }}. $status $coach $comment")
			}
			PROFILE -> {
				Field("Имя", name)
				Action("Сохранить") { submitProfile(onBusy, token.value, reload, {}, error, name) }
			}
		}
		// Relies on Screen's ordering: only screens placed after HOME get a way back.
		if (screen.value > HOME) Action("На главную") { go(HOME) }
		// Always composed; with no error it shows empty text.
		Text(error.value, color = MaterialTheme.colorScheme.error)
	}
}
