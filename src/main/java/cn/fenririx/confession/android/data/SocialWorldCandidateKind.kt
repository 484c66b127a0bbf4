/*
 * Lists the five kinds a social world candidate can take.
 */
package cn.fenririx.confession.android.data

enum class SocialWorldCandidateKind {
    OffscreenBeat,
    SharedMemory,
    TriadicRipple,
    Misunderstanding,
    RepairAttempt
}
