package cn.fenririx.confession.android.data

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

/**
 * Emits the error's message on events for the UI's toast; a blank one becomes the localized
 * "something went wrong". A cancelled coroutine is no user-facing error and is not shown.
 */
fun ConfessionRepository.reportUserActionError(error: Throwable) {
    if (error is CancellationException) return
    repositoryScope.launch {
        _events.emit(
            error.message?.takeIf { it.isNotBlank() }
                ?: localizedUiText("errorOccurred", preferences.snapshot().appLanguage)
        )
    }
}
