package cn.fenririx.confession.android.data

/**
 * The friend's diary events, newest entry first, in the prompt language: Chinese prompts read the
 * events, others eventsEnglish where an entry has them. Events that can't be shown in that language
 * or that leak agenda mechanics are dropped (DiaryTextPolicy.rawDisplayEvent).
 */
internal fun recentDiaryEventsForPrompt(friendId: String, runtime: RuntimeMetadata, languageCode: String): List<String> {
    val isZh = normalizeAppLanguageCode(languageCode) == "zh"
    return runtime.friendDiaries[friendId]?.entries.orEmpty()
        .sortedByDescending { it.date }
        .flatMap { entry -> if (isZh) entry.events else entry.eventsEnglish.ifEmpty { entry.events } }
        .mapNotNull { DiaryTextPolicy.rawDisplayEvent(it, languageCode) }
}
