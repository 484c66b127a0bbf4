package cn.fenririx.confession.android.data

/**
 * Stored avatars, chat backgrounds and moment images are at most this many pixels on their longer
 * side; resizeImageBytes scales larger ones down.
 */
internal const val STORED_IMAGE_MAX_SIDE = 1024
