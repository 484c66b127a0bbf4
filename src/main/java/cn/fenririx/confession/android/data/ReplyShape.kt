/*
 * Enumerates reply shapes, each carrying a snake_case rawValue string that differs from its Kotlin
 * constant name.
 */
package cn.fenririx.confession.android.data

enum class ReplyShape(val rawValue: String) {
    ShortAck("short_ack"),
    OneAnswerOneCallback("one_answer_one_callback"),
    TwoBubbleStagger("two_bubble_stagger"),
    ReluctantShort("reluctant_short"),
    WarmFollowup("warm_followup"),
    PlayfulProbe("playful_probe")
}
