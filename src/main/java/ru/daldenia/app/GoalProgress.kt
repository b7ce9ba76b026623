package ru.daldenia.app

/** Общий прогресс цели. */
data class GoalProgress(
    val overall: Double = 0.0,
    val achieved: Boolean = false,
    val deadline: String? = null,
    val metrics: List<GoalMetric> = emptyList(),
)
