/*
 * Pairs a title with a value and a delta, all three plain strings.
 */
package ru.daldenia.app.data

data class ProgressMetric(
    val title: String,
    val value: String,
    val delta: String,
)
