/*
 * Lists the emoji usage modes, each paired with a lowercase snake_case string value.
 */
package cn.fenririx.confession.android.data

enum class EmojiUsageMode(val rawValue: String) {
    Rare("rare"),
    TailOnly("tail_only"),
    InlineLight("inline_light"),
    EmojiOnlyAllowed("emoji_only_allowed")
}
