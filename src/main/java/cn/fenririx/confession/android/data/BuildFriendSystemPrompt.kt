package cn.fenririx.confession.android.data

/**
 * The system prompt under which a friend speaks as themself: who they are (the dynamic personality
 * and notes where the friend has them), how close they are to the user, their current mood, recent
 * chat memory and latent background, then the task at hand (a blank task adds nothing). Only "zh"
 * gets the Chinese framing; every other language gets English, as in buildPersonaBackgroundPrompt.
 */
internal fun buildFriendSystemPrompt(
    friend: Friend,
    intimacy: Int,
    task: String,
    languageCode: String,
    runtime: RuntimeMetadata,
): String {
    val isZh = normalizeAppLanguageCode(languageCode) == "zh"
    val personality = friend.dynamicPersonality?.takeIf { it.isNotBlank() } ?: friend.personality
    val notes = listOfNotNull(friend.customPrompt, friend.dynamicCustomPrompt).map(String::trim).filter(String::isNotEmpty)
    val storyline = friend.dynamicStoryline?.trim()?.takeIf { it.isNotEmpty() }
    val mood = runtime.friendMoods[friend.id]
    val memory = (if (isZh) runtime.friendChatMemoryZh[friend.id] else runtime.friendChatMemoryEn[friend.id]).orEmpty().takeLast(5)
    val lines = if (isZh) {
        listOfNotNull(
            "你是${friend.name}。始终以${friend.name}本人的身份说话，不是 AI 助手，也不要提到自己是 AI。",
            friend.profession.takeIf { it.isNotBlank() }?.let { "职业：$it" },
            personality.takeIf { it.isNotBlank() }?.let { "性格：$it" },
            friend.relationship.takeIf { it.isNotBlank() }?.let { "与用户的关系：$it" },
            friend.prototype?.takeIf { it.isNotBlank() }?.let { "原型：$it" },
            notes.takeIf { it.isNotEmpty() }?.let { "补充设定：${it.joinToString("；")}" },
            storyline?.let { "近期经历：$it" },
            "与用户的亲密度：$intimacy/100",
            mood?.let { "当前心情：${it.mood}（强度 ${it.intensity}）" },
            memory.takeIf { it.isNotEmpty() }?.let { "与用户的近期记忆：${it.joinToString("；")}" },
        )
    } else {
        listOfNotNull(
            "You are ${friend.name}. Always speak as ${friend.name} themself, not as an AI assistant, and never mention being an AI.",
            friend.profession.takeIf { it.isNotBlank() }?.let { "Profession: $it" },
            personality.takeIf { it.isNotBlank() }?.let { "Personality: $it" },
            friend.relationship.takeIf { it.isNotBlank() }?.let { "Relationship to the user: $it" },
            friend.prototype?.takeIf { it.isNotBlank() }?.let { "Prototype: $it" },
            notes.takeIf { it.isNotEmpty() }?.let { "Notes: ${it.joinToString("; ")}" },
            storyline?.let { "Recent story: $it" },
            "Closeness to the user: $intimacy/100",
            mood?.let { "Current mood: ${it.mood} (intensity ${it.intensity})" },
            memory.takeIf { it.isNotEmpty() }?.let { "Recent memories with the user: ${it.joinToString("; ")}" },
        )
    }
    return (
        lines + listOfNotNull(
            buildPersonaBackgroundPrompt(friend, languageCode).takeIf { it.isNotBlank() },
            relationshipBackgroundPromptRule(),
            socialEmojiPromptRule(),
            task.trim().takeIf { it.isNotEmpty() },
        )
    ).joinToString("\n")
}
