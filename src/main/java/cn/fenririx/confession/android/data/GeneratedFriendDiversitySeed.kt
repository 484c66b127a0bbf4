/*
 * Shuffles the angle list chosen by language and original-only mode, then joins the first three
 * into one labelled line, using that language's list separator.
 */
package cn.fenririx.confession.android.data

/**
 * Three angles drawn at random for this batch, so that asking again brings other candidates.
 */
internal fun generatedFriendDiversitySeed(isZh: Boolean, strictOriginalOnly: Boolean): String {
    // Each list has six or seven entries, so take(3) always yields three different angles.
    val angles = when {
        isZh && strictOriginalOnly -> listOf("不同城市与行业", "不同年龄段", "不同生活节奏", "不同说话方式", "不同兴趣爱好", "不同人生阶段")
        isZh -> listOf("文学作品", "电影与剧集", "历史人物", "动画与漫画", "游戏角色", "神话传说", "现实职业原型")
        strictOriginalOnly -> listOf("different cities and trades", "different ages", "different daily rhythms", "different ways of talking", "different hobbies", "different life stages")
        else -> listOf("literature", "film and TV", "history", "anime and manga", "games", "myth and legend", "real-world professions")
    }.shuffled().take(3)
    return if (isZh) {
        "本批多样性方向：${angles.joinToString("、")}"
    } else {
        "Diversity angles for this batch: ${angles.joinToString(", ")}"
    }
}
