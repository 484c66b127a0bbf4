/*
 * One dialogue line with its speaker, text, English text and intent; id and timestamp default to a
 * random UUID and the current time.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class PrivateBeliefDialogueTurn(
    val id: String = UUID.randomUUID().toString(),
    val speakerId: String,
    val text: String,
    val textEn: String,
    val intent: String,
    val createdAtMillis: Long = System.currentTimeMillis(),
)
