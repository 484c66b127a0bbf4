/*
 * A timed check picks life-slice authors through selectAutoMomentCandidates and, when
 * canUsePersonaFallbackMoment allows it, one persona-fallback author; both selectors share the
 * canPublish check. Each author's prompt goes through localizedAiChat, and the text is polished
 * and filtered. A kept post is stored, counted in the runtime, handed to
 * maybeGenerateMomentInteractions and then notified. Authors are handled one at a time, and a
 * dropped post skips only that author.
 */
package cn.fenririx.confession.android.data

/**
 * Background step: friends whose moment score is eligible post a life-slice moment (up to the timer
 * flush limit); when none is due, the persona fallback may post one after its gap. A post that comes
 * back blank, near-duplicates the author's recent posts or fails the consistency review is dropped.
 * Each post is counted in the runtime, gets its interactions and is notified.
 */
internal suspend fun ConfessionRepository.maybePublishAutoMoments(nowMillis: Long) {
    val snapshot = preferences.snapshot()
    val runtime = snapshot.runtime
    val language = snapshot.appLanguage
    val friends = dao.listFriends().map(::friendFromEntity)
    // The check reads lastDailyMomentTime from the snapshot taken at the start, so runtime updates
    // made inside the loop below don't change it.
    val canPublish = { friend: Friend ->
        LifeExpressionCadence.canPublishAutoMomentForFriend(runtime.lastDailyMomentTime[friend.id], nowMillis)
    }
    // An ineligible moment score is passed to the selector as 0.
    val lifeAuthors = selectAutoMomentCandidates(
        friends = friends,
        runtime = runtime,
        nowMillis = nowMillis,
        limit = LifeExpressionCadence.timerMomentFlushLimit,
        scoreForFriend = { friend ->
            val score = LifeExpressionCadence.momentScore(
                shareability = runtime.friendMoods[friend.id]?.intensity ?: 50,
                publicShareDrive = personaPsychologyForFriend(friend, language).publicExpressionDrive
            )
            if (LifeExpressionCadence.isEligible(score, LifeExpressionChannel.Moment)) score else 0
        },
        canPublishForFriend = canPublish
    )
    // The number of life authors decides whether the fallback selector runs at all, and their ids
    // are passed to it as dueLifeMomentFriendIds.
    val fallbackAuthor = if (canUsePersonaFallbackMoment(lifeAuthors.size, runtime.lastAutoMomentTime, nowMillis)) {
        selectPersonaFallbackMomentCandidate(
            friends = friends,
            runtime = runtime,
            nowMillis = nowMillis,
            dueLifeMomentFriendIds = lifeAuthors.map { it.id }.toSet(),
            publicShareDriveForFriend = { personaPsychologyForFriend(it, language).publicExpressionDrive },
            canPublishForFriend = canPublish
        )
    } else {
        null
    }
    // Life authors come first, with a prompt built here; the fallback author, if there is one,
    // follows with personaFallbackMomentPrompt.
    val posts = lifeAuthors.map { friend ->
        friend to PersonaFallbackMomentPrompt(
            """
                Write a short natural social post in character as ${friend.name}. 1-3 lines only.
                Output language: ${appLanguageOption(language).outputLabel} only.
                Use a small recent life slice, not random filler.
                ${relationshipBackgroundPromptRule()}
                ${socialEmojiPromptRule()}
            """.trimIndent(),
            "Create a brief moment update for ${friend.name}, keeping their personality: ${friend.personality}"
        )
    } + listOfNotNull(fallbackAuthor?.let { it to personaFallbackMomentPrompt(it, runtime, language) })
    // With nothing to post, no token is required and no moments are read.
    if (posts.isEmpty()) return
    val token = requireToken()
    // The moments are read once before the loop, so posts stored during this run are not in the
    // list.
    val existing = dao.listAllMoments().map(::momentFromEntity)
    posts.forEach { (friend, prompt) ->
        val (raw, wallet) = localizedAiChat(token, prompt.systemPrompt, listOf("user" to prompt.userPrompt), language, 180)
        // The wallet is applied before the checks below, so a dropped post still updates it.
        applyWalletSnapshotForToken(token, wallet)
        val content = polishGeneratedPersonaFallbackMomentText(raw, "", language)
        // Up to 10 of the author's stored posts, in listAllMoments order, feed the near-duplicate
        // check, which uses a threshold of 0.72.
        val recentContents = existing.filter { it.authorId == friend.id }.take(10).map { it.content }
        // A friend with no relationship state counts as tension 20.
        val tension = runtime.userRelationshipStates[friend.id]?.axes?.tension ?: 20
        if (content.isBlank() ||
            isNearDuplicateMomentContent(content, recentContents, 0.72) ||
            reviewMomentOutputConsistency(content, friend, null, tension, null, null, language).shouldReject
        ) return@forEach
        // The moment carries the wall-clock time, while the runtime records nowMillis.
        val moment = Moment(authorId = friend.id, content = content, timestamp = System.currentTimeMillis())
        dao.upsertMoment(moment.toEntity(gson))
        preferences.updateRuntime {
            it.copy(
                lastDailyMomentTime = it.lastDailyMomentTime + (friend.id to nowMillis),
                lastAutoMomentTime = nowMillis,
                autoMomentCountToday = incrementedDailyCounts(it.autoMomentCountToday, it.autoMomentCountTrackDate, friend.id, nowMillis),
                autoMomentCountTrackDate = nowMillis
            )
        }
        // Comments and likes are generated before the author's own notification is shown.
        maybeGenerateMomentInteractions(moment.id, friend.id)
        // Each post has its own moment:id key.
        if (!friend.isMuted) notificationHelper.notifyIncoming("moment:${moment.id}", friend.name, content)
    }
}
