/*
 * Tracks how much one source may disclose to one recipient, with counts per disclosure level, the
 * last outcome, and bilingual summaries and cues.
 */
package cn.fenririx.confession.android.data

data class TrustDisclosureBoundary(
    val sourceId: String,
    val recipientId: String,
    val pairKey: String,
    val allowedDisclosure: PrivateBeliefDialogueDisclosure,
    val trustScore: Int,
    val leakRisk: Int,
    val privateOnlyCount: Int = 0,
    val hintAllowedCount: Int = 0,
    val relayAllowedCount: Int = 0,
    val lastOutcome: PrivateBeliefDialogueOutcome,
    val lastUpdatedAtMillis: Long = System.currentTimeMillis(),
    val summaryZh: String,
    val summaryEn: String,
    val promptCueZh: String = "",
    val promptCueEn: String = ""
) {
    /**
     * Recomputed on each read, so copies made with new ids get a matching key.
     */
    val storageKey: String get() = Companion.storageKey(sourceId, recipientId)

    companion object {
        // The key depends on direction: source a and recipient b give "a|b", which differs from
        // "b|a".
        fun storageKey(sourceId: String, recipientId: String): String {
            return "$sourceId|$recipientId"
        }
    }
}
