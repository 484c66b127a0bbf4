/*
 * Lists the five stances a subjective relationship belief can take.
 */
package cn.fenririx.confession.android.data

enum class SubjectiveRelationshipStance {
    Open,
    Warm,
    Wary,
    Repairing,
    Distant
}
