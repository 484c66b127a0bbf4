/*
 * Results callback that does nothing; SearchAvatarImagesAction passes it to searchImages.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.ImageSearchResult

internal object IgnoreImageSearchResults : (List<ImageSearchResult>) -> Unit {
    override fun invoke(results: List<ImageSearchResult>) {}
}
