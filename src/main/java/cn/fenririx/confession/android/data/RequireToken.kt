package cn.fenririx.confession.android.data

/**
 * The current session's token; without a session it throws a 401 ApiException carrying the
 * localized "not logged in" text.
 */
internal suspend fun ConfessionRepository.requireToken(): String =
    _sessionState.value?.token
        ?: throw ApiException(401, localizedUiText("notLoggedIn", preferences.snapshot().appLanguage))
