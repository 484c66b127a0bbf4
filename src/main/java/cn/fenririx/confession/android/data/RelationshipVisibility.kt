/*
 * Fixed set of visibility values a relationship memory fragment can carry.
 */
package cn.fenririx.confession.android.data

enum class RelationshipVisibility {
    PrivateDyad,
    GroupRoom,
    MomentAudience,
    UserVisible,
    InferredOffscreen,
}
