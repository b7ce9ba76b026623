/*
 * Names the screens; declaration order sets the ordinals, from PHONE at 0 through PROFILE at 7.
 */
package ru.daldenia.app

enum class Screen {
    PHONE,
    OTP,
    ONBOARDING,
    HOME,
    REPORT,
    PROGRESS,
    HISTORY,
    PROFILE,
}
