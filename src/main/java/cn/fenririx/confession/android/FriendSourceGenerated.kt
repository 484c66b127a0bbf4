package cn.fenririx.confession.android

/**
 * The source type of a friend generated from a prototype; the repository gives such drafts
 * "prototype" too.
 */
internal const val FRIEND_SOURCE_GENERATED = "prototype"
