/*
 * Image-result callback that discards every list it receives and does nothing.
 */
package cn.fenririx.confession.android

private object FriendProfileIgnoreImageResults : (List<cn.fenririx.confession.android.data.ImageSearchResult>) -> Unit {
    override fun invoke(results: List<cn.fenririx.confession.android.data.ImageSearchResult>) = Unit
}
