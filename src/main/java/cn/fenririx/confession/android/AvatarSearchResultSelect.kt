/*
 * Click action that passes its captured search result to onSelect, so each action always selects
 * the same fixed result.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.ImageSearchResult

internal class AvatarSearchResultSelect(
    private val onSelect: (ImageSearchResult) -> Unit,
    private val result: ImageSearchResult
) : () -> Unit {
    override fun invoke() {
        onSelect(result)
    }
}
