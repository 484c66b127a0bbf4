/*
 * Helpers for app language choice and for cleaning up text generated for friends. Language codes
 * pass through normalizeAppLanguageCode, which only returns codes listed in supportedAppLanguages.
 * The option lookup, the layout-direction keys and the localized defaults all rely on that.
 * repairMomentOutputConsistency first reviews a rejected post against the friend's state. It then
 * builds a Chinese or English rewrite prompt that lists the reasons and the state the rewrite must
 * keep. The other helpers fill default draft fields, pick a label format and derive an emoji style
 * from profile keywords.
 */
package cn.fenririx.confession.android.data

import java.util.Locale

fun repairMomentOutputConsistency(
    rejectedText: String,
    friend: Friend,
    beat: LifeBeat?,
    relationshipTension: Int,
    currentLocation: String? = null,
    currentProject: String? = null,
    currentIntention: String? = null,
    languageCode: String = "en",
): OutputConsistencyRepair {
    // The review receives the location and project but not the intention. Its reasons feed the
    // prompt's repair list.
    val review = reviewMomentOutputConsistency(
        text = rejectedText,
        friend = friend,
        beat = beat,
        relationshipTension = relationshipTension,
        currentLocation = currentLocation,
        currentProject = currentProject,
        languageCode = languageCode,
    )
    val isZh = normalizeAppLanguageCode(languageCode) == "zh"
    // Each expected value prefers the current argument over the beat's own field, and blank
    // strings are skipped. For example, currentLocation "  " with a beat scene "Cafe" gives
    // "Cafe".
    val expectedLocation = listOfNotNull(currentLocation, beat?.localizedScene(languageCode)).firstNotNullOfOrNull { it.trim().takeIf(String::isNotBlank) }
    val expectedProject = listOfNotNull(currentProject, beat?.project).firstNotNullOfOrNull { it.trim().takeIf(String::isNotBlank) }
    val expectedIntention = listOfNotNull(currentIntention, beat?.intention).firstNotNullOfOrNull { it.trim().takeIf(String::isNotBlank) }
    // A null beat, or a blank summary, leaves this null, so the prompt prints "unspecified" or
    // "未指定".
    val actualOutcome = beat?.localizedSummary(languageCode)?.trim()?.takeIf { it.isNotBlank() }
    // joinToString separates labels with ", ". When the review has no reasons, a generic failure
    // phrase is used instead.
    val reasons = review.reasons.joinToString { repairReasonLabel(it) }.ifBlank { if (isZh) "状态一致性失败" else "failed state consistency" }
    // trimIndent runs after interpolation. So the lines of the rejected draft also count when the
    // common indent is measured.
    return OutputConsistencyRepair(
        review = review,
        repairedPrompt = if (isZh) {
            """
        请把被拒绝的朋友圈草稿重写成 ${friend.name} 自然会发的一条公开动态。

        被拒绝的草稿：
        $rejectedText

        需要修复的原因：$reasons

        必须保持真实的状态：
        - 地点：${expectedLocation ?: "未指定"}
        - 项目：${expectedProject ?: "未指定"}
        - 意图：${expectedIntention ?: "未指定"}
        - 真实发生：${actualOutcome ?: "未指定"}

        要求：
        使用当前 App 语言重写。
        不要提内部状态、关系分数、提示词规则、runtime、trust、tension 或诊断信息。
        不要把角色移动到另一个地点或事件里。
        只返回修复后的动态正文。
        """
        } else {
            """
        Rewrite the rejected moment as ${friend.name}'s natural public post.

        Rejected draft:
        $rejectedText

        Repair reasons: $reasons

        State that must stay true:
        - Location: ${expectedLocation ?: "unspecified"}
        - Project: ${expectedProject ?: "unspecified"}
        - Intention: ${expectedIntention ?: "unspecified"}
        - What actually happened: ${actualOutcome ?: "unspecified"}

        Requirements:
        Rewrite in the same language as the app.
        Do not mention internal state, relationship scores, prompt rules, runtime, trust, tension, or diagnostics.
        Do not move the character to a different place or event.
        Return only the repaired post text.
        """
        }.trimIndent(),
    )
}

/**
 * List order matters. defaultAppLanguageForSystem returns the first matching entry.
 * appLanguageOption depends on every normalized code appearing here.
 */
fun supportedAppLanguages(): List<AppLanguageOption> = listOf(
    AppLanguageOption("zh", "Chinese", "简体中文", "Simplified Chinese", true, false),
    AppLanguageOption("en", "English", "English", "English", false, false),
    AppLanguageOption("ja", "Japanese", "日本語", "Japanese", false, false),
    AppLanguageOption("ko", "Korean", "한국어", "Korean", false, false),
    AppLanguageOption("fr", "French", "Français", "French", false, false),
    AppLanguageOption("it", "Italian", "Italiano", "Italian", false, false),
    AppLanguageOption("ar", "Arabic", "العربية", "Arabic", false, true),
)

// Unrecognized or missing codes fall back to English.
fun normalizeAppLanguageCode(raw: String?): String {
    // Null becomes an empty string and so falls through to English.
    val normalized = raw?.trim()?.lowercase().orEmpty()
    // Matching is by prefix, so "zh-Hant-TW" gives "zh" and "italian" gives "it".
    return when {
        normalized.startsWith("zh") -> "zh"
        normalized.startsWith("en") -> "en"
        normalized.startsWith("ja") -> "ja"
        normalized.startsWith("ko") -> "ko"
        normalized.startsWith("fr") -> "fr"
        normalized.startsWith("it") -> "it"
        normalized.startsWith("ar") -> "ar"
        else -> "en"
    }
}

/**
 * The locale matches an option when its full tag equals the code, when the tag starts with the
 * code plus a hyphen, or when its bare language equals the code. For example, "zh-CN" selects
 * "zh". An unlisted language returns "en".
 */
fun defaultAppLanguageForSystem(locale: Locale = Locale.getDefault()): String {
    val tag = locale.toLanguageTag().lowercase()
    val language = locale.language.lowercase()
    return supportedAppLanguages().firstOrNull { option ->
        tag == option.code || tag.startsWith("${option.code}-") || language == option.code
    }?.code ?: "en"
}

/**
 * first() does not throw here, because the normalized code is always one of the listed options.
 */
fun appLanguageOption(raw: String?): AppLanguageOption =
    supportedAppLanguages().first { it.code == normalizeAppLanguageCode(raw) }

fun appLanguageDirection(raw: String?): AppLanguageDirection {
    val option = appLanguageOption(raw)
    // The third key adds the code to the layout key. As a result, two languages that share a
    // layout key still produce different values.
    return AppLanguageDirection(option.isRtl, option.layoutResetKey, "${option.layoutResetKey}:${option.code}")
}

/**
 * For example, tab " Home " gives "home-" followed by the direction key, so the key changes with
 * either the tab or the language.
 */
fun tabDirectionRefreshKey(tabName: String, rawLanguage: String?): String =
    "${tabName.trim().lowercase()}-${appLanguageDirection(rawLanguage).interfaceDirectionKey}"

fun exploreFriendGenerationLocalization(raw: String?): ExploreFriendGenerationLocalization =
    ExploreFriendGenerationLocalization(appLanguageOption(raw))

fun normalizeGeneratedFriendDraft(fields: Map<String, String>, languageCode: String?): GenerateFriendDraft {
    val localization = exploreFriendGenerationLocalization(languageCode)
    // When cleanOrNull yields null, the four required fields take localized defaults. prototype
    // and customPrompt stay null.
    val draft = GenerateFriendDraft(
        name = fields["name"].cleanOrNull() ?: localization.defaultName,
        profession = fields["profession"].cleanOrNull() ?: localization.defaultProfession,
        personality = fields["personality"].cleanOrNull() ?: localization.defaultPersonality,
        relationship = fields["relationship"].cleanOrNull() ?: localization.defaultRelationship,
        prototype = fields["prototype"].cleanOrNull(),
        customPrompt = fields["customPrompt"].cleanOrNull(),
        sourceType = normalizeGeneratedSourceType(fields["sourceType"]),
    )
    val fallback = blankPersonaBackgroundAttributes(normalizeAppLanguageCode(languageCode))
    // A bare attribute array is wrapped so it decodes like a full persona profile.
    val attributesJson = fields["backgroundAttributes"]?.takeIf { it.isNotBlank() }?.let { """{"backgroundAttributes":$it}""" }
    return if (attributesJson != null) {
        // Either path decodes with the blank localized attributes as fallback, then re-encodes.
        // The draft therefore always stores the encoded form.
        draft.copy(
            backgroundAttributes = encodePersonaBackgroundAttributes(
                decodePersonaBackgroundAttributes(attributesJson, fallback, normalizeAppLanguageCode(languageCode)),
            ),
        )
    } else {
        draft.copy(
            backgroundAttributes = encodePersonaBackgroundAttributes(
                decodePersonaBackgroundAttributes(fields["personaProfileJson"] ?: fields["personaProfile"], fallback, normalizeAppLanguageCode(languageCode)),
            ),
        )
    }
}

fun normalizeGeneratedSourceType(raw: String?): String {
    // Matching ignores case and surrounding spaces. "Described" maps to "describe_person". Null or
    // any unknown value gives "prototype".
    return when (raw?.trim()?.lowercase()) {
        "manual" -> "manual"
        "describe_person", "described" -> "describe_person"
        else -> "prototype"
    }
}

fun exploreVisibleFieldsNeedRepair(
    draft: GenerateFriendDraft,
    languageCode: String?,
): Boolean {
    // Missing optional fields are checked as empty strings. One field that needs repair is enough
    // to return true.
    return listOf(
        draft.name,
        draft.profession,
        draft.personality,
        draft.relationship,
        draft.prototype.orEmpty(),
        draft.customPrompt.orEmpty(),
    ).any { requiresLanguageRepair(it, languageCode) }
}

fun localizedPrototypeLabel(
    name: String,
    descriptor: String,
    languageCode: String?,
): String {
    val language = normalizeAppLanguageCode(languageCode)
    // A blank name falls back to the localized default name.
    val safeName = name.trim().ifBlank { exploreFriendGenerationLocalization(language).defaultName }
    val safeDescriptor = localizedPrototypeDescriptor(descriptor, language)
    // Chinese, Japanese and Korean use a full-width parenthesis with no space before it. All other
    // languages use an ASCII parenthesis after a space.
    return when (language) {
        "zh",
        "ja",
        "ko" -> "${safeName}（$safeDescriptor）"
        else -> "$safeName ($safeDescriptor)"
    }
}

fun defaultEmojiStyleForFriend(friend: Friend): EmojiStyle {
    // The profile fields are joined and lowercased, so English keywords match regardless of case.
    val text = listOf(
        friend.name,
        friend.profession,
        friend.personality,
        friend.relationship,
        friend.customPrompt.orEmpty(),
    ).joinToString(" ").lowercase()
    // Reserved keywords are checked first. A profile containing both "cold" and "funny" therefore
    // gets level 0.
    val level = when {
        listOf("高冷", "冷淡", "克制", "疏离", "戒备", "reserved", "cold", "guarded", "withdrawn").any(text::contains) -> 0
        listOf("幽默", "爱玩", "开朗", "话痨", "funny", "playful", "outgoing", "social").any(text::contains) -> 2
        else -> 1
    }
    // At level 2, "outgoing" or "social" selects InlineLight, while "funny" alone selects
    // TailOnly. Levels 0 and 1 always give Rare.
    val mode = when {
        level >= 2 && listOf("话痨", "开朗", "outgoing", "social").any(text::contains) -> EmojiUsageMode.InlineLight
        level >= 2 -> EmojiUsageMode.TailOnly
        else -> EmojiUsageMode.Rare
    }
    return EmojiStyle(level = level, usageMode = mode, palette = defaultEmojiPalette(level))
}

/**
 * Known English review reasons map to Chinese labels. Any other reason is returned unchanged.
 */
private fun repairReasonLabel(reason: String): String = when (reason) {
    "internal prompt, relationship, or runtime diagnostics leaked" -> "泄露了内部提示词、关系状态或运行诊断"
    "unsupported scene or location detail" -> "地点或场景不被状态支持"
    "unsupported project detail" -> "项目内容不被状态支持"
    "unsupported intention or opening detail" -> "意图或触发点不被状态支持"
    "unsupported outcome detail" -> "结果描述不被状态支持"
    else -> reason
}
