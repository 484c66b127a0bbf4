/*
 * Pairs a LifeTimeSlot with location and pattern; id defaults to a random UUID.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class PersonalRoutineAnchor(
    val id: String = UUID.randomUUID().toString(),
    val slot: LifeTimeSlot,
    val location: String,
    val pattern: String,
)
