/*
 * Holds one set of body measurements plus a comment, all as text defaulting to empty strings.
 */
package ru.daldenia.app

data class MeasurementReport(
    val weight: String = "", val height: String = "", val chest: String = "", val waist: String = "",
    val abdomen: String = "",
    val hips: String = "", val legLeft: String = "", val legRight: String = "",
    val comment: String = "",
)
