package cn.fenririx.confession.android.data

/**
 * The user message that asks a friend for one moment post; a non-blank custom prompt says what
 * the post should be about.
 */
internal fun buildFriendMomentGenerationUserPrompt(friend: Friend, customPrompt: String): String =
    listOfNotNull(
        "Create a brief moment update for ${friend.name}, keeping their personality: ${friend.personality}",
        friend.profession.takeIf { it.isNotBlank() }?.let { "Profession: $it" },
        friend.relationship.takeIf { it.isNotBlank() }?.let { "Relationship to user: $it" },
        customPrompt.trim().takeIf { it.isNotEmpty() }?.let { "What this post is about: $it" },
    ).joinToString("\n")
