package ru.daldenia.app

/** Данные о доступном обновлении приложения. */
data class AppUpdateInfo(
    val version: String,
    val versionCode: Int,
    val changes: List<String>,
    val downloadUrl: String,
)
