/*
 * Builds the results handler given to searchImages; the returned lambda ignores the list.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.ImageSearchResult

internal fun ImageSearchResultsCallback(): (List<ImageSearchResult>) -> Unit {
    return { _ -> }
}
