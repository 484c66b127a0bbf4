/*
 * The six outcomes for a memory, from Forget to PersonaBelief.
 */
package cn.fenririx.confession.android.data

enum class LongTermMemoryDisposition {
    Forget,
    OrdinaryMemory,
    RelationshipImpression,
    LifeHabit,
    TurningPoint,
    PersonaBelief
}
