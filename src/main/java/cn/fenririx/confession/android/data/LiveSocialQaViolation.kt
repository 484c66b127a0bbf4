/*
 * Records one scenario's rule breach with text in two languages; the id defaults to a new random
 * UUID for each instance.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class LiveSocialQaViolation(
    val id: String = UUID.randomUUID().toString(),
    val scenarioId: String,
    val kind: LiveSocialQaViolationKind,
    val summaryZh: String,
    val summaryEn: String
)
