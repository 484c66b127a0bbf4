/*
 * Agenda goal whose id defaults to a fresh random UUID, horizon to Week, progress to 0.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class PersonalAgendaGoal(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val motivation: String,
    val horizon: PersonalAgendaHorizon = PersonalAgendaHorizon.Week,
    val progress: Int = 0
)
