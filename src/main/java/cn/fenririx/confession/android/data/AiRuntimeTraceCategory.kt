/*
 * Sorts an AI request into a trace category by searching the lowercased feature tag and system
 * prompt for English or Chinese keywords; a null feature adds nothing to the search text.
 */
package cn.fenririx.confession.android.data

enum class AiRuntimeTraceCategory {
    DirectChat,
    GroupChat,
    Moment,
    Diary,
    FriendGeneration,
    EventExtraction,
    LanguageRepair,
    Unknown;

    companion object {
        fun infer(systemPrompt: String, feature: String? = null): AiRuntimeTraceCategory {
            val source = "${feature.orEmpty()} $systemPrompt".lowercase()
            // The first branch that matches wins, so a prompt containing both "group chat" and
            // "you are" is GroupChat; DirectChat is reached only when nothing more specific
            // matches.
            return when {
                "group chat" in source || "群聊" in source -> GroupChat
                "moment" in source || "朋友圈" in source || "动态" in source -> Moment
                "diary" in source || "日记" in source -> Diary
                "generate" in source && "friend" in source -> FriendGeneration
                "analy" in source || "事件" in source -> EventExtraction
                "rewrite" in source || "改写" in source -> LanguageRepair
                "you are" in source || "你是" in source -> DirectChat
                else -> Unknown
            }
        }
    }
}
