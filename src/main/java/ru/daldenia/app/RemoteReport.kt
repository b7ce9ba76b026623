/*
 * One report record: each measurement is a nullable Double, while date, status, coach and comment
 * are required strings.
 */
package ru.daldenia.app

data class RemoteReport(
    val id: Int,
    val date: String,
    val weight: Double?,
    val height: Double?,
    val chest: Double?,
    val waist: Double?,
    val abdomen: Double?,
    val hips: Double?,
    val legLeft: Double?,
    val legRight: Double?,
    val status: String,
    val coach: String,
    val comment: String,
)
