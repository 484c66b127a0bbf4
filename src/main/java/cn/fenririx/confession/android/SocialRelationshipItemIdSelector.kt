/*
 * Maps a relationship debug item to its id string.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.SocialRelationshipDebugItem

private val SocialRelationshipItemIdSelector: (SocialRelationshipDebugItem) -> String = { item ->
    item.id
}
