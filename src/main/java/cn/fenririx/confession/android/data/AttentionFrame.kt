/*
 * Snapshot of one attention focus with its salience; the defaults describe an idle frame.
 */
package cn.fenririx.confession.android.data

data class AttentionFrame(
    val focusType: MindAttentionFocus = MindAttentionFocus.Idle,
    val focusId: String? = null,
    val focusSummary: String = "",
    val salience: Int = 0,
    val startedAt: Long = System.currentTimeMillis()
)
