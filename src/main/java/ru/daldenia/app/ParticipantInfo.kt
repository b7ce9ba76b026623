/*
 * Holds a participant's id, name, phone and whether onboarding is done.
 */
package ru.daldenia.app

data class ParticipantInfo(val id: Int, val name: String, val phone: String, val onboardingDone: Boolean)
