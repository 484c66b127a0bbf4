/*
 * Builds the search error handler. A blank message such as " " is replaced by errorOccurredText
 * before it is stored.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal fun ImageSearchErrorCallback(
    errorOccurredText: String,
    avatarSearchError: MutableState<String?>
): (String) -> Unit {
    return { message ->
        avatarSearchError.value = message.ifBlank { errorOccurredText }
    }
}
