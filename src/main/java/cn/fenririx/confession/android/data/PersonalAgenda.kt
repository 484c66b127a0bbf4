/*
 * Holds a persona's goals, projects, routine, places and open loops, and picks which project or
 * routine anchor applies to a time slot.
 */
package cn.fenririx.confession.android.data

data class PersonalAgenda(
    val goals: List<PersonalAgendaGoal> = emptyList(),
    val projects: List<PersonalAgendaProject> = emptyList(),
    val routine: List<PersonalRoutineAnchor> = emptyList(),
    val frequentLocations: List<String> = emptyList(),
    val openLoops: List<OpenLifeLoop> = emptyList(),
) {
    /**
     * Blank location strings alone do not count as content.
     */
    val hasConcreteContent: Boolean
        get() = goals.isNotEmpty() ||
            projects.isNotEmpty() ||
            routine.isNotEmpty() ||
            frequentLocations.any { it.isNotBlank() } ||
            openLoops.isNotEmpty()

    fun dominantProject(slot: LifeTimeSlot? = null): PersonalAgendaProject? {
        // Null when no slot is given or no routine entry has that slot, and then the location
        // match below is skipped.
        val slotLocation = slot?.let { timeSlot ->
            routine.firstOrNull { it.slot == timeSlot }?.location?.lowercase()
        }
        // Highest pressure first, with ties going to the most recently updated project.
        val sortedProjects = projects.sortedWith(
            compareByDescending<PersonalAgendaProject> { it.pressure }
                .thenByDescending { it.updatedAtMillis },
        )
        // Prefer the highest-ranked project whose location matches the slot's routine location.
        return sortedProjects.firstOrNull { project ->
            !slotLocation.isNullOrBlank() && project.location.isNotBlank() && slotLocation.contains(project.location.lowercase())
        } ?: sortedProjects.firstOrNull()
    }

    /**
     * Falls back to the first routine entry when none has this slot, so it is null only for an
     * empty routine.
     */
    fun routineAnchor(slot: LifeTimeSlot): PersonalRoutineAnchor? = routine.firstOrNull { it.slot == slot }
        ?: routine.firstOrNull()
}
