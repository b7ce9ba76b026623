/*
 * Holds goal target values as strings, each field defaulting to an empty string.
 */
package ru.daldenia.app

data class GoalTarget(
    val weight: String = "", val chest: String = "", val waist: String = "",
    val abdomen: String = "", val hips: String = "", val legLeft: String = "",
    val legRight: String = "", val deadline: String = "",
)
