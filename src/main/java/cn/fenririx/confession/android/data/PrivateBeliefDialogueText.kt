package cn.fenririx.confession.android.data

/**
 * Visible only in this module; intent defaults to an empty string.
 */
internal data class PrivateBeliefDialogueText(
    val zh: String,
    val en: String,
    val intent: String = "",
)
