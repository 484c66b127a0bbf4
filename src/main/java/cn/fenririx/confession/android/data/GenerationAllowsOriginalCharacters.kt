package cn.fenririx.confession.android.data

/**
 * True when the request asks for original characters instead of known prototypes, e.g.
 * "original characters" or "原创角色".
 */
internal fun generationAllowsOriginalCharacters(request: String): Boolean {
    val lower = request.lowercase()
    return listOf("original", "原创", "オリジナル", "오리지널", "أصلي").any(lower::contains)
}
