/*
 * Turns one snapshot of a friend's life plan, recent social events, beliefs, memories and persona
 * attributes into one chosen social action, plus a trace of how it was reached. run resolves the
 * current beat and filters the context into a perception frame, then derives pressure scores. It
 * asks candidateActions for a ranked list, takes the top entry as the plan's action and the second
 * as its fallback, and then builds a causal event and a reflection from that choice. The helpers
 * map the chosen kind to prompt constraints, a start delay and effect tags, while actionPriority
 * only settles score ties. The object keeps no state of its own between calls.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

object AgentActionEngine {
    fun run(input: AgentActionLoopInput): AgentActionLoopResult {
        // An active beat id is looked up first in today's plan and then in recent beats. If no id
        // is set, or the id matches neither list, the recent beat that ends latest is used
        // instead.
        val currentBeat = input.lifeState.activeBeatId
            ?.let { beatId -> input.lifeState.todayPlan.firstOrNull { it.id == beatId } ?: input.lifeState.recentBeats.firstOrNull { it.id == beatId } }
            ?: input.lifeState.recentBeats.maxByOrNull { it.endAtMillis }
        // Keeps events at most 36 hours old, with the bound inclusive. They are sorted newest
        // first, so firstOrNull below always means the latest event.
        val recentEvents = input.socialEvents
            .filter { input.nowMillis - it.occurredAtMillis <= TimeUnit.HOURS.toMillis(36) }
            .sortedByDescending { it.occurredAtMillis }
        // Only beliefs held by this friend are kept, newest first; the first one supplies the
        // perception summary and the preferred target id.
        val beliefs = input.subjectiveBeliefs
            .filter { it.observerId == input.friend.id }
            .sortedByDescending { it.updatedAtMillis }
        // Sorted by last reinforcement, so the perception frame summarises the most recently
        // reinforced memory rather than the oldest.
        val memories = input.longTermMemories
            .filter { it.friendId == input.friend.id }
            .sortedByDescending { it.lastReinforcedAtMillis }

        // Each field falls back in turn: the current beat, then the agenda's dominant project (for
        // project only), then the runtime state. Any of them can end up null.
        val project = currentBeat?.project ?: input.lifeState.agenda.dominantProject()?.title ?: input.runtimeState.currentProject
        val location = currentBeat?.localizedScene(input.languageCode) ?: input.runtimeState.currentLocation
        val intention = currentBeat?.intention ?: input.runtimeState.currentIntention
        val perception = AgentPerceptionFrame(
            friendId = input.friend.id,
            location = location,
            project = project,
            intention = intention,
            recentEventIds = recentEvents.map { it.id },
            subjectiveBeliefSummary = beliefs.firstOrNull()?.summaryEn ?: beliefs.firstOrNull()?.summaryZh ?: "no directional belief yet",
            memorySummary = memories.firstOrNull()?.summaryEn ?: memories.firstOrNull()?.summaryZh ?: "no consolidated long-term memory yet",
        )
        val psychology = quantizePersonaPsychology(input.personaAttributes, input.languageCode)
        // Recent moments or group chats make the current situation a public one.
        val publicContext = recentEvents.any {
            it.source == SocialCausalEventSource.Moment || it.source == SocialCausalEventSource.GroupChat
        }
        // Stakes is the beat's intensity when a beat exists; without one, runtime stress stands
        // in.
        val stakes = currentBeat?.intensity ?: input.runtimeState.stress
        val shareability = currentBeat?.shareability ?: psychology.publicExpressionDrive
        // The highest of three pressures wins. For example, stakes 40, open loop 75 and project 50
        // give 75, which clears the 72 threshold for OffscreenFollowThrough.
        val lifePressure = maxOf(
            stakes,
            input.lifeState.agenda.openLoops.maxOfOrNull { it.pressure } ?: 0,
            input.lifeState.agenda.projects.maxOfOrNull { it.pressure } ?: 0,
        )
        val relationshipPressure = maxOf(
            input.relationshipTension,
            beliefs.maxOfOrNull { it.tension } ?: 0,
        )
        val expressionDrive = maxOf(psychology.publicExpressionDrive, shareability)
        // Integer division truncates here. For example, safetyNeed 60, relationshipPressure 30 and
        // a public context give 15+30+18=63; stress 50 with conflictAvoidance 45 gives 50+15=65,
        // so the result is 65.
        val silencePressure = maxOf(
            psychology.safetyNeed / 4 + relationshipPressure + if (publicContext) 18 else 0,
            input.runtimeState.stress + psychology.conflictAvoidance / 3,
        )
        // The persona's own preference adds at most one candidate; the pressure thresholds in
        // candidateActions can outrank it.
        val preferred = psychology.preferredAction(relationshipPressure, stakes, publicContext)
        val candidateActions = candidateActions(
            preferred = preferred,
            relationshipPressure = relationshipPressure,
            lifePressure = lifePressure,
            expressionDrive = expressionDrive,
            silencePressure = silencePressure,
            runtime = input.runtimeState,
            hasGroupContext = recentEvents.any { it.source == SocialCausalEventSource.GroupChat },
        )
        val selected = candidateActions.firstOrNull() ?: AgentActionDecision(
            AgentActionKind.DiaryOnly,
            45,
            "keep the event internal",
        )
        // The runner-up becomes the fallback; it is null when only one candidate survived.
        val fallback = candidateActions.drop(1).firstOrNull()
        // The delay is added to the same nowMillis that stamps the causal event, so
        // notBeforeMillis is never earlier than the event time.
        val plan = AgentActionPlan(
            primaryAction = selected,
            fallbackAction = fallback,
            targetId = beliefs.firstOrNull()?.targetId ?: recentEvents.firstOrNull()?.targetId,
            sourceBeatId = currentBeat?.id,
            notBeforeMillis = input.nowMillis + delayMillis(selected.kind),
            constraints = constraints(selected.kind, location, project, intention),
            reason = selected.reason,
        )

        val outcomeSummary = "${input.friend.name} chose ${selected.kind.name} around ${project ?: "the current life thread"} at ${location ?: "the current place"} because ${selected.reason}."
        // The tier is RelationshipSignal when combined pressure reaches 70 or the action is
        // DigestPrivately; every other case is Casual.
        val causalEvent = SocialCausalEvent(
            source = SocialCausalEventSource.SocialWorld,
            actorId = input.friend.id,
            targetId = plan.targetId,
            summary = outcomeSummary,
            tier = if (relationshipPressure >= 70 || selected.kind == AgentActionKind.DigestPrivately) SocialEventTier.RelationshipSignal else SocialEventTier.Casual,
            causalSummary = "agent_loop action=${selected.kind.name}; project=${project ?: "none"}; location=${location ?: "none"}",
            effects = actionEffects(selected.kind),
            occurredAtMillis = input.nowMillis,
        )
        // The mutation is planned from the outcome text and the raw input tension and stress, not
        // from the derived pressures.
        val mutation = planPersonaStateMutation(
            eventSummary = outcomeSummary,
            relationshipTension = input.relationshipTension,
            runtimeStress = input.runtimeState.stress,
            languageCode = input.languageCode,
        )
        // Only the newest recent event is triaged. Raw input tension of 60 or more, or a
        // RelationshipSignal tier, forces RelationshipImpression. With no recent events the result
        // is OrdinaryMemory.
        val triage = recentEvents.firstOrNull()
            ?.let { event ->
                if (input.relationshipTension >= 60 || event.tier == SocialEventTier.RelationshipSignal) {
                    LongTermMemoryDisposition.RelationshipImpression
                } else {
                    LongTermMemoryOrganizer.dispositionFor(event)
                }
            }
            ?: LongTermMemoryDisposition.OrdinaryMemory
        val reflection = AgentActionReflection(
            memoryDisposition = triage,
            mutationPlan = mutation,
            summary = "The ${selected.kind.name} decision keeps ${project ?: "the current life thread"} grounded at ${location ?: "the current place"}; memory disposition ${triage.name}.",
        )
        // The stages are listed in fixed order, and the Evaluate stage text repeats the scores
        // stored in evaluation.
        return AgentActionLoopResult(
            stages = listOf(
                AgentActionLoopStage(AgentActionLoopStageKind.Perceive, "read life agenda, causal events, directional beliefs, and memory"),
                AgentActionLoopStage(AgentActionLoopStageKind.Evaluate, "scored life pressure $lifePressure, relationship pressure $relationshipPressure, silence pressure $silencePressure"),
                AgentActionLoopStage(AgentActionLoopStageKind.Plan, "selected ${selected.kind.name}"),
                AgentActionLoopStage(AgentActionLoopStageKind.Act, outcomeSummary),
                AgentActionLoopStage(AgentActionLoopStageKind.Reflect, reflection.summary),
            ),
            perception = perception,
            evaluation = AgentActionEvaluation(
                lifePressure = lifePressure,
                relationshipPressure = relationshipPressure,
                expressionDrive = expressionDrive,
                silencePressure = silencePressure,
                candidateActions = candidateActions,
            ),
            plan = plan,
            actionEvent = causalEvent,
            reflection = reflection,
        )
    }

    /**
     * Builds candidates from the preferred action, then from threshold rules, and always adds
     * DiaryOnly. It keeps the best score per kind and sorts by score descending, with
     * actionPriority breaking ties.
     */
    private fun candidateActions(
        preferred: SocialLifeRhythmAction,
        relationshipPressure: Int,
        lifePressure: Int,
        expressionDrive: Int,
        silencePressure: Int,
        runtime: AgentRuntimeState,
        hasGroupContext: Boolean,
    ): List<AgentActionDecision> {
        val candidates = mutableListOf<AgentActionDecision>()
        when (preferred) {
            SocialLifeRhythmAction.SpeakNow -> candidates += AgentActionDecision(
                kind = AgentActionKind.PrivateChat,
                score = (runtime.socialNeed + (70 - relationshipPressure).coerceAtLeast(0) / 2).coerceAtMost(90),
                reason = "private contact is more natural than public display",
            )
            SocialLifeRhythmAction.PostMoment -> candidates += AgentActionDecision(
                kind = AgentActionKind.MomentPost,
                score = (lifePressure / 5 + expressionDrive).coerceAtMost(94),
                reason = "the life beat is shareable enough for a public slice",
            )
            SocialLifeRhythmAction.StaySilent -> candidates += AgentActionDecision(
                kind = AgentActionKind.StaySilent,
                score = silencePressure.coerceAtMost(98),
                reason = "stress and conflict make silence the most realistic action",
            )
            SocialLifeRhythmAction.DigestPrivately -> candidates += AgentActionDecision(
                kind = AgentActionKind.DigestPrivately,
                score = silencePressure.coerceAtMost(98),
                reason = "public pressure is high, so the next social move should be delayed or private",
            )
            else -> Unit
        }
        // These thresholds can add a second entry of a kind already added above; the grouping step
        // keeps only the higher score.
        if (relationshipPressure >= 68) {
            candidates += AgentActionDecision(
                kind = AgentActionKind.DigestPrivately,
                score = (relationshipPressure + 10).coerceAtMost(96),
                reason = "relationship pressure needs private digestion before visibility",
            )
        }
        if (lifePressure >= 72) {
            candidates += AgentActionDecision(
                kind = AgentActionKind.OffscreenFollowThrough,
                score = (lifePressure + 4).coerceAtMost(92),
                reason = "a concrete open loop should be handled before more visible talk",
            )
        }
        // Public posting is offered only while relationship pressure stays under 62, even when
        // expression drive is high.
        if (expressionDrive >= 68 && relationshipPressure < 62) {
            candidates += AgentActionDecision(
                kind = AgentActionKind.MomentPost,
                score = expressionDrive.coerceAtMost(90),
                reason = "public expression fits the current life material",
            )
        }
        // A group line needs a group chat among the recent events and relationship pressure under
        // 58; its score is fixed at 62.
        if (hasGroupContext && relationshipPressure < 58) {
            candidates += AgentActionDecision(
                kind = AgentActionKind.GroupChat,
                score = 62,
                reason = "the room has enough context for a low-stakes line",
            )
        }
        // DiaryOnly is always added at 38, so the returned list is never empty and every run has a
        // low-scoring private option.
        candidates += AgentActionDecision(
            kind = AgentActionKind.DiaryOnly,
            score = 38,
            reason = "keep a private trace without surfacing it",
        )
        // For example, DigestPrivately at 80 from relationship pressure 70 and StaySilent at 80
        // from silence pressure tie on score. The lower priority number puts DigestPrivately
        // first.
        return candidates
            .groupBy { it.kind }
            .map { (_, sameKind) -> sameKind.maxBy { it.score } }
            .sortedWith(compareByDescending<AgentActionDecision> { it.score }.thenBy { actionPriority(it.kind) })
    }

    /**
     * A lower number ranks first on equal scores, so withdrawn actions beat visible ones and
     * DiaryOnly comes last.
     */
    private fun actionPriority(kind: AgentActionKind): Int {
        return when (kind) {
            AgentActionKind.DigestPrivately -> 0
            AgentActionKind.StaySilent -> 1
            AgentActionKind.OffscreenFollowThrough -> 2
            AgentActionKind.PrivateChat -> 3
            AgentActionKind.MomentPost -> 4
            AgentActionKind.GroupChat -> 5
            AgentActionKind.DiaryOnly -> 6
        }
    }

    private fun constraints(
        kind: AgentActionKind,
        location: String?,
        project: String?,
        intention: String?,
    ): List<String> {
        // The three grounding lines always come first, with exactly one kind-specific rule
        // appended after them.
        val result = mutableListOf(
            "Use current location: ${location ?: "unspecified"}.",
            "Keep current project true: ${project ?: "unspecified"}.",
            "Preserve current intention: ${intention ?: "unspecified"}.",
        )
        result += when (kind) {
            AgentActionKind.PrivateChat -> "Keep it private and ordinary; do not narrate the scheduling logic."
            AgentActionKind.MomentPost -> "If posting, keep it as a concrete life slice, not an explanation of inner mechanics."
            AgentActionKind.GroupChat -> "Only use a low-stakes line that fits the room context."
            AgentActionKind.OffscreenFollowThrough -> "Prefer a concrete action over explanation."
            AgentActionKind.DigestPrivately,
            AgentActionKind.StaySilent -> "Do not publish a moment or group message from this state."
            AgentActionKind.DiaryOnly -> "Write no visible social output."
        }
        return result
    }

    /**
     * This value is added to nowMillis to give notBeforeMillis. StaySilent and DiaryOnly take
     * effect immediately.
     */
    private fun delayMillis(kind: AgentActionKind): Long {
        // For example, DigestPrivately schedules 45 minutes, which is 2,700,000 ms after
        // nowMillis. OffscreenFollowThrough waits longest, at 90 minutes.
        return when (kind) {
            AgentActionKind.PrivateChat -> TimeUnit.MINUTES.toMillis(10)
            AgentActionKind.MomentPost -> TimeUnit.MINUTES.toMillis(20)
            AgentActionKind.GroupChat -> TimeUnit.MINUTES.toMillis(25)
            AgentActionKind.OffscreenFollowThrough -> TimeUnit.MINUTES.toMillis(90)
            AgentActionKind.DigestPrivately -> TimeUnit.MINUTES.toMillis(45)
            AgentActionKind.StaySilent,
            AgentActionKind.DiaryOnly -> 0L
        }
    }

    private fun actionEffects(kind: AgentActionKind): List<SocialCausalEffect> {
        // RuntimeState and MindState appear for every kind. VisibleOutput is tagged only for
        // PrivateChat, MomentPost and GroupChat, and Diary only for DiaryOnly.
        return when (kind) {
            AgentActionKind.OffscreenFollowThrough -> listOf(
                SocialCausalEffect.RuntimeState,
                SocialCausalEffect.MindState,
                SocialCausalEffect.LifeAgenda,
                SocialCausalEffect.SocialWorld,
                SocialCausalEffect.Relationship,
            )
            AgentActionKind.DiaryOnly -> listOf(
                SocialCausalEffect.RuntimeState,
                SocialCausalEffect.MindState,
                SocialCausalEffect.Diary,
            )
            AgentActionKind.DigestPrivately,
            AgentActionKind.StaySilent -> listOf(
                SocialCausalEffect.RuntimeState,
                SocialCausalEffect.MindState,
                SocialCausalEffect.SocialWorld,
            )
            AgentActionKind.PrivateChat,
            AgentActionKind.MomentPost,
            AgentActionKind.GroupChat -> listOf(
                SocialCausalEffect.RuntimeState,
                SocialCausalEffect.MindState,
                SocialCausalEffect.SocialWorld,
                SocialCausalEffect.VisibleOutput,
            )
        }
    }
}
