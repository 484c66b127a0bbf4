/*
 * Three outcomes a disclosure can have against a trust boundary.
 */
package cn.fenririx.confession.android.data

enum class DisclosureConsequenceKind {
    RespectedBoundary,
    SoftHint,
    OverDisclosure,
}
