package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.ImageSearchResult

/**
 * The full image of a search result for cropping, or its thumbnail when it has none.
 */
internal fun getAvatarDownloadUrl(result: ImageSearchResult): String = result.contentUrl.ifBlank { result.thumbnailUrl }
