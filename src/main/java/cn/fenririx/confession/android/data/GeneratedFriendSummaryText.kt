package cn.fenririx.confession.android.data

/**
 * The user's current friends on one line for the batch prompt, e.g. "Ann (prototype: x), Bo";
 * "none" (zh "暂无") without friends.
 */
internal fun generatedFriendSummaryText(existing: List<Friend>, languageCode: String): String {
    val isZh = languageCode == "zh"
    if (existing.isEmpty()) return if (isZh) "暂无" else "none"
    return existing.joinToString(
        if (isZh) "、" else ", ",
        transform = FriendSummaryFormatter(languageCode, if (isZh) "原型" else "prototype"),
    )
}
