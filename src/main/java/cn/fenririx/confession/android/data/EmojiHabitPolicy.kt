/*
 * Turns emoji level, usage mode, reply shape and runtime mode into a probability, then makes a
 * repeatable yes/no decision by comparing that probability with a roll derived from a hash.
 * shouldAutoInsertEmoji calls autoInsertChance first and inserts only when the roll falls below
 * the chance.
 */
package cn.fenririx.confession.android.data

import kotlin.math.absoluteValue

/**
 * “表情包作为习惯小工具”：
 * 它不是回复类型，也不是表演目标，只是在语境已经允许时，
 * 给模型一个很轻的正文内部表情包使用倾向。
 */
object EmojiHabitPolicy {
    fun autoInsertChance(
        emojiLevel: Int,
        usageMode: EmojiUsageMode,
        replyShape: ReplyShape,
        runtimeMode: PersonaRuntimeMode,
    ): Double {
        // A level of zero or below, or a Guarded or Withdrawn runtime, turns insertion off
        // entirely.
        if (emojiLevel <= 0) return 0.0
        if (runtimeMode == PersonaRuntimeMode.Guarded || runtimeMode == PersonaRuntimeMode.Withdrawn) {
            return 0.0
        }

        // Level 1 scales the base by 0.70, and level 2 and above keep it whole, so TailOnly with
        // WarmFollowup gives 0.36 at level 2 and 0.252 at level 1.
        val levelMultiplier = if (emojiLevel >= 2) 1.0 else 0.70
        val modeBase = when (usageMode) {
            EmojiUsageMode.Rare -> when (replyShape) {
                ReplyShape.WarmFollowup,
                ReplyShape.PlayfulProbe,
                -> 0.14
                else -> 0.04
            }
            EmojiUsageMode.TailOnly -> when (replyShape) {
                ReplyShape.WarmFollowup,
                ReplyShape.PlayfulProbe,
                -> 0.36
                ReplyShape.ShortAck,
                ReplyShape.ReluctantShort,
                -> 0.08
                ReplyShape.OneAnswerOneCallback,
                ReplyShape.TwoBubbleStagger,
                -> 0.28
            }
            EmojiUsageMode.InlineLight -> when (replyShape) {
                ReplyShape.WarmFollowup,
                ReplyShape.PlayfulProbe,
                -> 0.40
                ReplyShape.ShortAck,
                ReplyShape.ReluctantShort,
                -> 0.10
                ReplyShape.OneAnswerOneCallback,
                ReplyShape.TwoBubbleStagger,
                -> 0.32
            }
            EmojiUsageMode.EmojiOnlyAllowed -> when (replyShape) {
                ReplyShape.WarmFollowup -> 0.20
                ReplyShape.PlayfulProbe -> 0.30
                else -> 0.08
            }
        }

        return (modeBase * levelMultiplier).coerceIn(0.0, 0.45)
    }

    fun shouldAutoInsertEmoji(
        emojiLevel: Int,
        usageMode: EmojiUsageMode,
        replyShape: ReplyShape,
        runtimeMode: PersonaRuntimeMode,
        seed: String,
    ): Boolean {
        val chance = autoInsertChance(
            emojiLevel = emojiLevel,
            usageMode = usageMode,
            replyShape = replyShape,
            runtimeMode = runtimeMode,
        )
        // A zero chance returns false at once, without hashing.
        if (chance <= 0.0) return false
        // The key joins the seed with every input, so identical arguments always give the same
        // roll.
        val roll = stableUnitInterval("$seed|$emojiLevel|${usageMode.rawValue}|${replyShape.rawValue}|${runtimeMode.rawValue}")
        return roll < chance
    }

    // Deterministic hash of the seed mapped into [0, 1).
    private fun stableUnitInterval(seed: String): Double {
        var hash = 0
        for (codePoint in seed.codePoints().toArray()) {
            // floorMod keeps hash within 0..9999 after each code point, so seed "a" gives 97 and a
            // roll of 0.0097.
            hash = (hash * 31 + codePoint).floorMod(10_000)
        }
        return hash.absoluteValue / 10_000.0
    }
}
