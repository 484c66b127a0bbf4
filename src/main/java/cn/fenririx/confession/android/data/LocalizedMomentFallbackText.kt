package cn.fenririx.confession.android.data

/**
 * The post used when a generated moment polishes down to nothing, in the app language (English
 * for any code that does not normalize to a supported one).
 */
internal fun localizedMomentFallbackText(languageCode: String?): String =
    when (normalizeAppLanguageCode(languageCode)) {
        "zh" -> "今天就把这一刻先记下来。"
        "ja" -> "今日はこの瞬間をそっと残しておく。"
        "ko" -> "오늘은 이 순간을 조용히 남겨 둔다."
        "fr" -> "Je garde juste ce moment pour aujourd’hui."
        "it" -> "Per oggi tengo solo questo momento."
        "ar" -> "أحتفظ بهذه اللحظة لليوم فقط."
        else -> "Just keeping this moment for today."
    }
