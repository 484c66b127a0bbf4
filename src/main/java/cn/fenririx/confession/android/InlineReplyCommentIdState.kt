/*
 * Creates a fresh Compose state for the id of the comment being replied to, starting at null.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun inlineReplyCommentIdState(): MutableState<String?> = mutableStateOf(null)
