/*
 * Click action that opens a moment author's profile, or the user's own profile as a fallback.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Friend

internal class OpenMomentAuthorProfileAction(
    private val author: Friend?,
    private val onOpenFriendProfile: (String) -> Unit,
    private val onOpenSelfProfile: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() {
        val authorId = author?.id
        // A null author id, including a null author, opens the self profile.
        if (authorId != null) onOpenFriendProfile(authorId) else onOpenSelfProfile()
    }
}
