/*
 * Maps a comment to its id, for use wherever a Comment-to-key function is expected.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Comment

internal object CommentIdSelector : (Comment) -> Any {
    override fun invoke(it: Comment): String = it.id
}
