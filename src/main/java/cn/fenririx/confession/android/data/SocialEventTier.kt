/*
 * Five event tiers, used by both SocialCausalEvent and SocialEventClassification.
 */
package cn.fenririx.confession.android.data

enum class SocialEventTier {
    Casual,
    RelationshipSignal,
    MajorEvent,
    HabitShift,
    TraumaRepair
}
