/*
 * Stores a search error message for display, using errorOccurredText instead when the message is
 * empty or whitespace only.
 */
package cn.fenririx.confession.android

private class FriendProfileSearchErrorHandler(
    private val errorOccurredText: String,
    private val avatarSearchError: androidx.compose.runtime.MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        avatarSearchError.value = it.ifBlank { errorOccurredText }
    }
}
