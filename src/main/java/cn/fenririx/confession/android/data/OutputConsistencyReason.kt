package cn.fenririx.confession.android.data

/**
 * Why reviewMomentOutputConsistency rejects a generated moment; reviews sort reasons by name.
 */
enum class OutputConsistencyReason {
    EmptyOutput,
    InternalStateLeak,
    LifeContradiction,
    WrongSpeaker
}
