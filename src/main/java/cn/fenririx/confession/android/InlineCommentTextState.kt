/*
 * Creates a fresh Compose state for inline comment text, starting from an empty string.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun inlineCommentTextState(): MutableState<String> = mutableStateOf("")
