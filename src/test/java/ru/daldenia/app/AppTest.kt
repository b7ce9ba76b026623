/*
 * Drives MainActivity under Robolectric against the in-memory Backend, which listens on a real
 * local port. Each test seeds the backend, stores a token or none in the "daldenia" preferences
 * that App reads, launches the activity and plays text steps. Since the HTTP calls finish on other
 * threads, lookups poll the main looper rather than expecting results at once.
 */
package ru.daldenia.app

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import ru.daldenia.app.stubs.Backend

@RunWith(RobolectricTestRunner::class)
class AppTest {
	/**
	 * ApiClient is a singleton, so each test instance repoints the global baseUrl at its own
	 * server.
	 */
	private val backend = Backend().also { ApiClient.baseUrl = it.url }
	private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("daldenia", 0)
	/**
	 * Registered both by phone and under the token "T", so start("T") signs in as Anna.
	 */
	private val anna = Backend.Participant(1, "+7900", "Анна").also { backend.participants[it.phone] = it; backend.sessions["T"] = it }
	private lateinit var root: ViewRootForTest

	@After fun stop() {
		repeat(20) { Thread.sleep(20); idleMainLooper() } // lets pending coroutines end
		backend.stop()
	}

	private fun start(token: String?, vararg steps: String) {
		// A null token removes the key, so the app starts on the phone screen; commit writes the
		// value before the activity reads it.
		prefs.edit().putString("token", token).commit()
		ViewRootForTest.onViewCreatedCallback = { root = it }
		Robolectric.setupActivity(MainActivity::class.java)
		steps(*steps)
	}

	/**
	 * Polls up to 100 times with 20 ms sleeps, about two seconds in all, for the first node that
	 * supports key and whose text or field content contains text.
	 */
	private fun node(text: String, key: SemanticsPropertyKey<*>): SemanticsNode {
		repeat(100) {
			idleMainLooper()
			root.semanticsOwner.getAllSemanticsNodes(true).find { key in it.config && text in "${it.config.getOrNull(SemanticsProperties.Text)} ${it.config.getOrNull(SemanticsProperties.EditableText)}" }
				?.let { return it }
			Thread.sleep(20)
		}
		throw AssertionError("not shown: $text")
	}

	/** UI steps: "label=text" types into a field, "?text" waits until the text shows, any other clicks it. */
	private fun steps(vararg steps: String) = steps.forEach {
		when {
			it.startsWith("?") -> node(it.drop(1), SemanticsProperties.Text)
			"=" in it -> node(it.substringBefore("="), SemanticsActions.SetText).config[SemanticsActions.SetText].action!!(AnnotatedString(it.substringAfter("=")))
			else -> node(it, SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!()
		}
	}

	@Test fun startShowsPhoneScreen() = start(null, "?Телефон")

	@Test fun smsCodeSignIn() {
		// Backend codes lie between 1000 and 9999, so "0" always fails before the real code is
		// read from backend.sms.
		start(null, "Телефон=+7901", "SMS", "Код из SMS=0", "Войти", "?Неверный код")
		assertFalse(prefs.contains("token"))
		steps("Код из SMS=${backend.sms["+7901"]}", "Войти", "?Сохранить анкету")
		assertEquals("+7901", prefs.getString("phone", null))
	}

	@Test fun accessCodeSignIn() {
		backend.accessCode = "A1"
		anna.start = JSONObject()
		// "bad=A1" finds the access-code field by its current content and replaces that content.
		start(null, "Телефон=+7900", "Имя=Гость", "Код доступа=bad", "по коду", "?Неверный номер", "bad=A1", "по коду", "?Здравствуйте, Анна!")
		assertEquals("Анна", prefs.getString("name", null))
	}

	@Test fun staleSessionLeadsToPhone() {
		start("old", "?Сессия истекла", "?Телефон")
		assertFalse(prefs.contains("token"))
	}

	@Test fun questionnaire() {
		start("T", "Срок=1.3.2027", "Сохранить анкету", "?Здравствуйте")
		assertEquals("2027-03-01", anna.start!!.getString("deadline"))
	}

	@Test fun reportInHistoryAndProgress() {
		anna.start = JSONObject().put("weight", "80").put("target_weight", "70")
		// Weight goes from 80 toward a target of 70 and the report says 75, so progress is (80 −
		// 75) / (80 − 70) = 50%.
		start("T", "Отправить отчёт", "Вес=75", "Комментарий=ok", "Отправить", "История", "?75.0", "?ok", "На главную", "Прогресс", "?Прогресс: 50%")
	}

	@Test fun nameChange() {
		anna.start = JSONObject()
		start("T", "Профиль", "Имя=  Вера ", "Сохранить", "?Имя сохранено")
		assertEquals("Вера", anna.name)
	}

	@Test fun updateCard() {
		backend.release = JSONObject("{version: '0.7.0', version_code: 14, changes: [], download_url: 'https://x/app.apk'}")
		anna.start = JSONObject()
		start("T", "?Доступна версия 0.7.0")
		// Equal codes are not newer, because newerRelease compares strictly.
		backend.release.put("version_code", BuildConfig.VERSION_CODE)
		assertNull(runBlocking { ApiClient.newerRelease() })
	}
}
