/*
 * Creates a fresh Compose state holding an empty list of ids, so each call gives an independent
 * holder.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun expandedMomentReplyCommentIdsState(): MutableState<List<String>> = mutableStateOf(emptyList())
