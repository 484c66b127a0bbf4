/*
 * Immutable dialogue record holding outcome, disclosure level, start and completion times, turns
 * and Zh/En summaries; id defaults to a random UUID, cues to empty.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class PrivateBeliefDialogue(
    val id: String = UUID.randomUUID().toString(),
    val outcome: PrivateBeliefDialogueOutcome,
    val disclosure: PrivateBeliefDialogueDisclosure,
    val startedAtMillis: Long,
    val completedAtMillis: Long,
    val turns: List<PrivateBeliefDialogueTurn>,
    val summaryZh: String,
    val summaryEn: String,
    val cueZh: String = "",
    val cueEn: String = "",
)
