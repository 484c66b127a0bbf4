package cn.fenririx.confession.android.data

/**
 * True when normalizeGeneratedFriendDraft had to fill the name or the personality with the
 * localized default, i.e. the model left them out.
 */
internal fun generatedFriendLooksLikeFallback(
    draft: GenerateFriendDraft,
    languageOutput: ExploreFriendGenerationLocalization,
): Boolean = draft.name == languageOutput.defaultName || draft.personality == languageOutput.defaultPersonality
