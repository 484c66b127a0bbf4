/*
 * Keyed, titled background value; id defaults to a fresh random UUID, timestamp may be null.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class PersonaBackgroundAttribute(
    val id: String = UUID.randomUUID().toString(),
    val key: String,
    val title: String,
    val value: String = "",
    val lastUpdatedAt: Long? = null
)
