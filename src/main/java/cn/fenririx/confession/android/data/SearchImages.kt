package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One page of image results in the app's language; pass the previous page's nextCursor for the
 * next one.
 */
suspend fun ConfessionRepository.searchImages(query: String, limit: Int, cursor: String? = null): ImageSearchResponse =
    withContext(Dispatchers.IO) {
        api.imageSearch(query, limit, preferences.snapshot().appLanguage, cursor)
    }
