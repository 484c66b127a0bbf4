/*
 * Generates one new social post for a randomly chosen friend, stores it, and returns it, throwing
 * if no friend yields a usable post. Each attempt asks the AI chat for a draft, polishes it, and
 * runs a consistency review. A rejected draft gets one rewrite and a second review. The wallet
 * snapshot returned by each AI call is carried forward and only applied to the session once a post
 * has been saved.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

internal suspend fun ConfessionRepository.refreshRandomFriendMoment(languageCode: String?): Moment {
    // A null code falls back to the stored app language for generation, but the UI error texts
    // below still receive the raw, possibly null, languageCode.
    val targetLanguageCode = languageCode ?: preferences.snapshot().appLanguage
    val friendCandidates = friendsFlow.first().shuffled()
    // This check runs before a token is requested, so having no friends fails without any network
    // call.
    if (friendCandidates.isEmpty()) {
        throw IllegalStateException(localizedUiText("refreshMomentsNoFriends", languageCode))
    }

    val token = requireToken()
    val fallbackText = localizedMomentFallbackText(targetLanguageCode)
    // The wallet copies collected here also include calls made for friends who were later skipped,
    // so a later success applies the newest wallet state.
    var latestWallet = _sessionState.value
    var lastFailure: Throwable? = null

    // Friends are tried in random order until one yields a post that passes the consistency review.
    for (friend in friendCandidates) {
        try {
            val generation = localizedAiChat(
                token,
                """
                        Write a short natural social post in character as ${friend.name}. 1-3 lines only.
                        Output language: ${appLanguageOption(targetLanguageCode).outputLabel} only.
                        Use a small recent life slice, not random filler.
                        ${relationshipBackgroundPromptRule()}
                        ${socialEmojiPromptRule()}
                    """.trimIndent(),
                listOf("user" to "Create a brief moment update for ${friend.name}, keeping their personality: ${friend.personality}"),
                targetLanguageCode,
                180
            )
            latestWallet = latestWallet?.copy(wallet = generation.second)
            var generatedText = polishGeneratedPersonaFallbackMomentText(generation.first, fallbackText, targetLanguageCode)
            val relationshipState = preferences.snapshot().runtime.userRelationshipStates[friend.id]
            // When the friend has no stored relationship state, the tension value defaults to 20.
            val tension = relationshipState?.axes?.tension ?: 20
            val consistencyReview = reviewMomentOutputConsistency(
                generatedText,
                friend,
                null,
                tension,
                null,
                null,
                targetLanguageCode
            )
            if (consistencyReview.shouldReject) {
                val repair = repairMomentOutputConsistency(
                    generatedText,
                    friend,
                    null,
                    tension,
                    null,
                    null,
                    null,
                    targetLanguageCode
                )
                val repairedGeneration = localizedAiChat(
                    token,
                    "Rewrite the social post so it stays natural, specific to ${friend.name}, and in ${appLanguageOption(targetLanguageCode).outputLabel} only.",
                    listOf("user" to repair.rewritePrompt),
                    targetLanguageCode,
                    180
                )
                latestWallet = latestWallet?.copy(wallet = repairedGeneration.second)
                generatedText = polishGeneratedPersonaFallbackMomentText(repairedGeneration.first, fallbackText, targetLanguageCode)
                val repairedReview = reviewMomentOutputConsistency(
                    generatedText,
                    friend,
                    null,
                    tension,
                    null,
                    null,
                    targetLanguageCode
                )
                // A post that still fails after its one rewrite moves on to the next friend
                // without setting lastFailure, so if every friend is rejected this way, the
                // localized fallback message is used.
                if (repairedReview.shouldReject) continue
            }

            val moment = Moment(
                authorId = friend.id,
                content = generatedText.trim(),
                timestamp = System.currentTimeMillis()
            )
            // The post is saved first, then the wallet is applied, and only then are interactions
            // generated for the saved post's id.
            dao.upsertMoment(moment.toEntity(gson))
            latestWallet?.wallet?.let { applyWalletSnapshotForToken(token, it) }
            maybeGenerateMomentInteractions(moment.id, friend.id)
            return moment
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            lastFailure = error
        }
    }

    // The last caught error's message is used when it is not blank, and that error is attached as
    // the cause.
    val failureMessage = lastFailure?.message?.trim()?.takeIf { it.isNotEmpty() }
        ?: localizedUiText("refreshMomentsFallbackFailure", languageCode)
    throw IllegalStateException(failureMessage, lastFailure)
}
