package cn.fenririx.confession.android.data

/**
 * One friend's AI comment on a moment, or their reply to a comment when replyTo is set: one AI
 * call under the friend's system prompt, stored on the moment as read fresh after the call (at
 * most one per friend and parent, Moment.withAICommentIfAbsent), then the call's wallet applied. A
 * reply that polishes down to nothing stores no comment.
 */
internal suspend fun ConfessionRepository.addFriendMomentComment(
    friend: Friend,
    momentId: String,
    momentAuthorName: String,
    replyTo: Comment?,
    token: String,
) {
    val prefs = preferences.snapshot()
    val language = prefs.appLanguage
    val moment = dao.getMoment(momentId)?.let(::momentFromEntity) ?: return
    if (moment.hasAICommentFromFriend(friend.id, replyTo?.id)) return
    val isZh = normalizeAppLanguageCode(language) == "zh"
    val task = when {
        isZh && replyTo != null -> "你正在回复${replyTo.authorName}在一条朋友圈下的评论。用你自己的语气写一句简短自然的回复，只返回回复内容。"
        isZh -> "你正在一条朋友圈下留言。用你自己的语气写一句简短自然的评论，只返回评论内容。"
        replyTo != null -> "You are replying to ${replyTo.authorName}'s comment under a moment. Write one short, natural reply in your own voice. Return only the reply text."
        else -> "You are leaving a comment under a moment in the feed. Write one short, natural comment in your own voice. Return only the comment text."
    }
    val intimacy = prefs.runtime.friendIntimacy[friend.id] ?: friend.initialIntimacy
    val userMessage = when {
        isZh && replyTo != null -> "${replyTo.authorName}：${replyTo.content}\n（在${momentAuthorName}的朋友圈下：${moment.content}）"
        isZh -> "${momentAuthorName}的朋友圈：${moment.content}"
        replyTo != null -> "${replyTo.authorName}: ${replyTo.content}\n(under ${momentAuthorName}'s moment: ${moment.content})"
        else -> "${momentAuthorName}'s moment: ${moment.content}"
    }
    val (reply, wallet) = localizedAiChat(
        token,
        buildFriendSystemPrompt(friend, intimacy, task, language, prefs.runtime),
        listOf("user" to userMessage),
        language,
        160,
    )
    val text = GeneratedSocialTextPolicy.polishMomentSocialText(reply).trim()
    if (text.isNotEmpty()) {
        val current = dao.getMoment(momentId)?.let(::momentFromEntity)
        if (current != null) {
            val comment = Comment(
                momentId = momentId,
                authorId = friend.id,
                authorFriendId = friend.id,
                authorName = friend.name,
                content = text,
                parentCommentId = replyTo?.id,
            )
            dao.upsertMoment(current.withAICommentIfAbsent(comment).toEntity(gson))
        }
    }
    applyWalletSnapshotForToken(token, wallet)
}
