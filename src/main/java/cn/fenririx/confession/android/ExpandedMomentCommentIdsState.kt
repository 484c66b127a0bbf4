/*
 * Creates a fresh Compose state holding an empty list of moment ids whose comment lists are
 * expanded.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun expandedMomentCommentIdsState(): MutableState<List<String>> = mutableStateOf(emptyList())
