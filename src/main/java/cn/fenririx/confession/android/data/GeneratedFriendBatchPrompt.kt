package cn.fenririx.confession.android.data

/**
 * The user message of a friend batch: the request (a blank one asks for a varied mix), how many
 * candidates, originals or known prototypes, the friends to avoid, this batch's diversity angles and
 * the output rules again.
 */
internal fun generatedFriendBatchPrompt(
    request: String,
    requestedCount: Int,
    strictOriginalOnly: Boolean,
    existingSummary: String,
    diversitySeed: String,
    languageOutput: ExploreFriendGenerationLocalization,
    previewRules: String,
    isZh: Boolean,
): String = if (isZh) {
    listOf(
        "用户需求：${request.ifBlank { "（未指定，给出风格多样的组合）" }}",
        "一次生成 $requestedCount 个互不重复的 AI 好友候选。",
        if (strictOriginalOnly) {
            "只创作原创角色，不要使用已有作品或真实人物；prototype 写这个原创角色的名字和括号里的身份。"
        } else {
            "优先选择贴合需求的知名原型（真实或虚构人物），每个候选必须是不同的人物。"
        },
        "用户已有的好友（不要重复）：$existingSummary",
        diversitySeed,
        "所有可见内容使用${languageOutput.targetOutputLabel}。",
        previewRules,
    ).joinToString("\n")
} else {
    listOf(
        "User request: ${request.ifBlank { "(none given; offer a varied mix)" }}",
        "Generate $requestedCount distinct AI-friend candidates in one batch.",
        if (strictOriginalOnly) {
            "Create original characters only, not existing works or real people; prototype is the original character's name with their role in parentheses."
        } else {
            "Prefer well-known prototypes (real or fictional) that fit the request; every candidate must be a different entity."
        },
        "The user's existing friends (do not repeat them): $existingSummary",
        diversitySeed,
        "Write all visible content in ${languageOutput.targetOutputLabel}.",
        previewRules,
    ).joinToString("\n")
}
