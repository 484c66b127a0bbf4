package cn.fenririx.confession.android.data

/**
 * Visible only in this file; intent defaults to an empty string.
 */
private data class PrivateBeliefDialogueText(
    val zh: String,
    val en: String,
    val intent: String = "",
)
