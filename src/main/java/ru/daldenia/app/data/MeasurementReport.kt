/*
 * Holds the measurements and comment as strings that default to empty, so MeasurementReport()
 * builds an all-blank instance with no arguments.
 */
package ru.daldenia.app.data

data class MeasurementReport(
    val weight: String = "",
    val height: String = "",
    val chest: String = "",
    val waist: String = "",
    val abdomen: String = "",
    val hips: String = "",
    val legLeft: String = "",
    val legRight: String = "",
    val comment: String = "",
)
