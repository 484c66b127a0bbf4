/*
 * Builds a one-line friend summary: the trimmed name, then the trimmed prototype in brackets if it
 * is not blank. "zh" uses full-width brackets and a full-width colon; other languages use a
 * leading space and ASCII brackets.
 */
package cn.fenririx.confession.android.data

internal class FriendSummaryFormatter(
    private val languageCode: String,
    private val prototypeLabel: String
) : (Friend) -> CharSequence {
    override fun invoke(friend: Friend): CharSequence {
        return buildString {
            append(friend.name.trim())
            friend.prototype
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { prototype ->
                    append(if (languageCode == "zh") "（$prototypeLabel：$prototype）" else " ($prototypeLabel: $prototype)")
                }
        }
    }
}
