package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.normalizeAppLanguageCode

/**
 * The custom prompt of a friend generated from a prototype, in Chinese only for "zh".
 */
internal fun buildUiPrompt(name: String, prototype: String, languageCode: String): String =
    if (normalizeAppLanguageCode(languageCode) == "zh") {
        "${name}以「${prototype}」为原型，说话和反应都贴近这个人物。"
    } else {
        "$name is modeled on $prototype and talks and reacts the way this character would."
    }
