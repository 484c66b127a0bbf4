package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.PersonaBackgroundAttribute

/**
 * A profession from the background attributes: the value of the "profession" attribute, or "".
 */
internal fun buildBasicProfile(attributes: List<PersonaBackgroundAttribute>): String =
    attributes.firstOrNull { it.key == "profession" }?.value?.trim().orEmpty()
