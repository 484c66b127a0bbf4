/*
 * Builds a key for each group search hit from the group id and message id, using group when there
 * is no message.
 */
package cn.fenririx.confession.android

internal object GroupSearchKey : (GroupSearchHit) -> String {
    override fun invoke(hit: GroupSearchHit): String =
        "group-search-${hit.groupChat.id}-${hit.messageId ?: "group"}"
}
