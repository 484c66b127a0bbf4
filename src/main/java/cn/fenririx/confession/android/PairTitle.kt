package cn.fenririx.confession.android

import androidx.compose.runtime.State
import cn.fenririx.confession.android.data.Friend

/**
 * The names of a pair key's two friends, e.g. "Ava / Mika", as the debug snapshot titles pairs; an
 * id with no friend shows as unknownPairName.
 */
internal fun pairTitle(unknownPairName: String, friends: State<List<Friend>>, pairKey: String): String =
    pairKey.split("|").joinToString(" / ") { id -> friends.value.firstOrNull { it.id == id }?.name ?: unknownPairName }
