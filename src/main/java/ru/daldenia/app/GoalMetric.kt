package ru.daldenia.app

/** Прогресс по одному параметру цели. */
data class GoalMetric(
    val key: String,
    val label: String,
    val unit: String,
    val start: Double?,
    val current: Double?,
    /** Целевое значение. */
    val target: Double?,
    /** Прогресс от стартового замера к цели. */
    val progress: Double,
    /** Достигнута ли цель по параметру. */
    val achieved: Boolean,
)
