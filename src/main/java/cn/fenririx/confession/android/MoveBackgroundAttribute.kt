package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.PersonaBackgroundAttribute

/**
 * Moves the attribute at fromIndex to toIndex; an index outside the list leaves it unchanged.
 */
internal fun MutableList<PersonaBackgroundAttribute>.moveBackgroundAttribute(fromIndex: Int, toIndex: Int) {
    if (fromIndex !in indices || toIndex !in indices) return
    add(toIndex, removeAt(fromIndex))
}
