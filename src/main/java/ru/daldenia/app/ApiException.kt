package ru.daldenia.app

/** Ошибка вызова нашего API. */
class ApiException(val status: Int, message: String) : Exception(message)
