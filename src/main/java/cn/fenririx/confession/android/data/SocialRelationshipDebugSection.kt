/*
 * Groups relationship debug items under a titled heading within a snapshot.
 */
package cn.fenririx.confession.android.data

data class SocialRelationshipDebugSection(
    val title: String,
    val items: List<SocialRelationshipDebugItem>,
)
