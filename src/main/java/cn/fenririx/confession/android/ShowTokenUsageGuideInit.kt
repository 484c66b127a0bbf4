package cn.fenririx.confession.android

import androidx.compose.runtime.mutableStateOf

/**
 * Returns a lambda that creates a new state starting at false each time it runs.
 */
fun ShowTokenUsageGuideInit() = { mutableStateOf(false) }
