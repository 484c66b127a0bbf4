/*
 * Creates a fresh Compose state for a nullable moment id that starts at null.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun inlineCommentMomentIdState(): MutableState<String?> = mutableStateOf(null)
