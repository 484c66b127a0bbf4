/*
 * Writes a short post in a friend's voice with the AI chat, stores it as a Moment, then applies
 * the wallet state and triggers follow-up interactions. The text is polished and checked for
 * consistency. A rejected first post gets exactly one rewrite, and a second rejection aborts with
 * an exception. Wallet updates from each chat call are kept in a local session copy and applied
 * only after the moment is saved.
 */
package cn.fenririx.confession.android.data

import kotlinx.coroutines.flow.first

internal suspend fun ConfessionRepository.generateFriendMoment(
    authorId: String,
    customPromptText: String,
    imageData: ByteArray?,
    isAudienceRestricted: Boolean,
    allowedGroups: List<String>,
    allowedFriendIds: List<String>,
    languageCode: String? = null,
): Moment {
    // The friend is looked up in the first emission of friendsFlow. An unknown id throws before
    // any token check or AI call.
    val friend = friendsFlow.first().firstOrNull { it.id == authorId }
        ?: throw IllegalArgumentException("Friend not found")
    val targetLanguage = languageCode ?: preferences.snapshot().appLanguage
    val token = requireToken()
    val fallback = localizedMomentFallbackText(targetLanguage)
    // If the session is null, every copy stays null and no wallet snapshot is applied at the end.
    var nextSession = _sessionState.value
    val system = """
            Write a short natural social post in character as ${friend.name}. 1-3 lines only.
            Output language: ${appLanguageOption(targetLanguage).outputLabel} only.
            Use a small recent life slice, not random filler.
            ${relationshipBackgroundPromptRule()}
            ${socialEmojiPromptRule()}
        """.trimIndent()
    val (rawText, updatedWallet) = localizedAiChat(
        token = token,
        systemPrompt = system,
        conversation = listOf(
            "user" to buildFriendMomentGenerationUserPrompt(
                friend = friend,
                customPrompt = customPromptText,
            ),
        ),
        languageCode = targetLanguage,
        maxTokens = 180,
    )
    nextSession = nextSession?.copy(wallet = updatedWallet)
    // The language's fallback text is passed in for the polishing step.
    var text = polishGeneratedPersonaFallbackMomentText(rawText, fallback, targetLanguage)
    val runtime = preferences.snapshot().runtime
    // A tension of 20 is used when the friend has no stored relationship state.
    val relationshipTension = runtime.userRelationshipStates[friend.id]?.axes?.tension ?: 20
    val review = reviewMomentOutputConsistency(
        text,
        friend,
        null,
        relationshipTension,
        null,
        null,
        targetLanguage,
    )
    // Retry once with a repair prompt when the first post is rejected.
    if (review.shouldReject) {
        val repair = repairMomentOutputConsistency(
            text,
            friend,
            null,
            relationshipTension,
            null,
            null,
            null,
            targetLanguage,
        )
        // The retry keeps the original system prompt but sends only the repair rewrite prompt as
        // the conversation.
        val (repairedText, repairedWallet) = localizedAiChat(
            token = token,
            systemPrompt = system,
            conversation = listOf("user" to repair.rewritePrompt),
            languageCode = targetLanguage,
            maxTokens = 180,
        )
        // The later wallet replaces the one from the first call.
        nextSession = nextSession?.copy(wallet = repairedWallet)
        text = polishGeneratedPersonaFallbackMomentText(repairedText, fallback, targetLanguage)
        if (
            reviewMomentOutputConsistency(
                text,
                friend,
                null,
                relationshipTension,
                null,
                null,
                targetLanguage,
            ).shouldReject
        ) {
            // Throwing here skips the insert and leaves the wallet snapshot unapplied, even though
            // both chat calls were made.
            throw IllegalStateException(localizedUiText("generateMomentFallbackFailure", targetLanguage))
        }
    }

    // The author's own id is removed from the allowed friend ids.
    val moment = Moment(
        authorId = friend.id,
        content = text.trim(),
        imageData = imageData,
        timestamp = System.currentTimeMillis(),
        isAudienceRestricted = isAudienceRestricted,
        allowedGroups = allowedGroups,
        allowedFriendIds = allowedFriendIds.filterNot { it == friend.id },
    )
    // The moment is saved before the wallet is applied and interactions start, so those steps run
    // only after a successful upsert.
    dao.upsertMoment(moment.toEntity(gson))
    nextSession?.wallet?.let { walletSnapshot ->
        applyWalletSnapshotForToken(token, walletSnapshot)
    }
    maybeGenerateMomentInteractions(moment.id, friend.id)
    return moment
}
