/*
 * Holds every input for one action loop pass about a single friend: persona attributes, four
 * integer relationship scores, runtime and life state, social events, beliefs, long-term memories,
 * clock value and language code.
 */
package cn.fenririx.confession.android.data

data class AgentActionLoopInput(
    val friend: Friend,
    val personaAttributes: List<PersonaBackgroundAttribute>,
    val relationshipTrust: Int,
    val relationshipAffection: Int,
    val relationshipRespect: Int,
    val relationshipTension: Int,
    val runtimeState: AgentRuntimeState,
    val lifeState: FriendLifeState,
    val socialEvents: List<SocialCausalEvent>,
    val subjectiveBeliefs: List<SubjectiveRelationshipBelief>,
    val longTermMemories: List<AgentLongTermMemoryItem>,
    val nowMillis: Long,
    val languageCode: String
)
