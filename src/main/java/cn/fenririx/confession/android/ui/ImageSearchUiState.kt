/*
 * Image search state tagged with its owning session; each accessor returns results, loading flags
 * or the error only when the asked session matches, else empty, false or null.
 */
package cn.fenririx.confession.android.ui

import cn.fenririx.confession.android.data.ImageSearchResult

data class ImageSearchUiState(
    val sessionId: String = "",
    val activeQuery: String = "",
    val results: List<ImageSearchResult> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val nextCursor: String? = null,
    val error: String? = null
) {
    fun isForSession(sessionId: String): Boolean {
        // A blank id never matches, so the default empty sessionId owns nothing.
        return sessionId.isNotBlank() && this.sessionId == sessionId
    }

    fun resultsForSession(sessionId: String): List<ImageSearchResult> {
        return if (isForSession(sessionId)) results else emptyList()
    }

    fun isLoadingForSession(sessionId: String): Boolean {
        return isForSession(sessionId) && isLoading
    }

    fun isLoadingMoreForSession(sessionId: String): Boolean {
        return isForSession(sessionId) && isLoadingMore
    }

    fun canLoadMoreForSession(sessionId: String): Boolean {
        // Paging needs a cursor and no fetch in flight; hasMore true with nextCursor null still
        // yields false.
        return isForSession(sessionId) && hasMore && nextCursor != null && !isLoading && !isLoadingMore
    }

    fun loadMoreErrorForSession(sessionId: String): String? {
        return if (isForSession(sessionId)) error else null
    }
}
