/*
 * Immutable project record; id defaults to a random UUID, update time to the current clock.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class PersonalAgendaProject(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val location: String,
    val nextStep: String,
    val pressure: Int = 50,
    val updatedAtMillis: Long = System.currentTimeMillis(),
)
