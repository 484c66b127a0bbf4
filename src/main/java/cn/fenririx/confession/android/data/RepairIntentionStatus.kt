/*
 * States held in RepairIntention.status; this enum defines no transitions between them.
 */
package cn.fenririx.confession.android.data

enum class RepairIntentionStatus {
    Waiting,
    Ready,
    Postponed,
    Escalated,
    Resolved,
    Expired,
}
