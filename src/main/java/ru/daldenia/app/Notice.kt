/*
 * Holds one notice: numeric id, text fields and a read flag.
 */
package ru.daldenia.app

data class Notice(val id: Int, val title: String, val body: String, val kind: String, val created: String, val read: Boolean)
