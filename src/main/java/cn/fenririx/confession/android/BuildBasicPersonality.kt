package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.PersonaBackgroundAttribute

/**
 * A personality from the background attributes: the non-blank values of "languageStyle" and
 * "values", joined; "" when both are blank.
 */
internal fun buildBasicPersonality(attributes: List<PersonaBackgroundAttribute>): String =
    listOf("languageStyle", "values")
        .mapNotNull { key -> attributes.firstOrNull { it.key == key }?.value?.trim()?.takeIf(String::isNotEmpty) }
        .joinToString(" · ")
