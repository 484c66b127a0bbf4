/*
 * Carries source image bytes; the id defaults to a fresh random UUID string.
 */
package cn.fenririx.confession.android

import java.util.UUID

internal data class AvatarCropRequest(
    val id: String = UUID.randomUUID().toString(),
    val sourceBytes: ByteArray
)
