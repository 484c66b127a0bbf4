/*
 * Immutable value pairing a surface and visibility with a nullable group chat id.
 */
package cn.fenririx.confession.android.data

internal data class SocialWorldPlacement(
    val surface: SocialWorldSurface,
    val groupChatId: String?,
    val visibility: RelationshipVisibility
)
