/*
 * Holds an emoji intensity level, a usage mode and a default three-emoji palette.
 */
package cn.fenririx.confession.android.data

data class EmojiStyle(
    val emojiLevel: Int,
    val usageMode: EmojiUsageMode,
    val palette: List<String> = listOf("🙂", "😊", "✨")
)
