package cn.fenririx.confession.android.data

/**
 * Which JSON fields of a describe-person turn are written in the app language and which stay
 * machine values.
 */
internal fun describePersonJsonOutputLanguageRule(languageCode: String): String {
    val option = appLanguageOption(languageCode)
    return if (option.code == "zh") {
        "question、helperText、options 里的 title 和 subtitle、textPlaceholder 必须使用${option.outputLabel}；id、answerMode、canSkip、isReadyToGenerate 是机器字段，保持原样。"
    } else {
        "Write question, helperText, the options' title and subtitle, and textPlaceholder in ${option.outputLabel}; id, answerMode, canSkip and isReadyToGenerate are machine fields and stay as specified."
    }
}
