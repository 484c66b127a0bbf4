/*
 * Builds a moment-surface scene plan from a candidate, its author and members, and picks one of
 * several translated debug strings by normalized language code.
 */
package cn.fenririx.confession.android.data

fun composeSocialWorldMomentScene(
    candidate: SocialWorldCandidate,
    author: Friend,
    members: List<Friend>,
    isEnglish: Boolean,
    socialStyleProfiles: Map<String, SocialStyleProfile>
): SocialWorldScenePlan {
    // The author goes first, so distinctBy keeps the author's entry when members repeat that id.
    val deduped = (listOf(author) + members).distinctBy { it.id }
    return buildSocialWorldScenePlan(
        candidate = candidate,
        members = deduped,
        surface = SocialWorldSurface.Moment,
        isEnglish = isEnglish,
        socialStyleProfiles = socialStyleProfiles
    )
}

/**
 * Any normalized code outside the six listed falls back to the en text.
 */
private fun localizedDebugText(
    languageCode: String,
    zh: String,
    en: String,
    ja: String,
    ko: String,
    fr: String,
    it: String,
    ar: String
): String = when (normalizeAppLanguageCode(languageCode)) {
    "zh" -> zh
    "ja" -> ja
    "ko" -> ko
    "fr" -> fr
    "it" -> it
    "ar" -> ar
    else -> en
}
