/*
 * Five loop stages; declaration order fixes each constant's ordinal value.
 */
package cn.fenririx.confession.android.data

enum class AgentActionLoopStageKind {
    Perceive,
    Evaluate,
    Plan,
    Act,
    Reflect
}
