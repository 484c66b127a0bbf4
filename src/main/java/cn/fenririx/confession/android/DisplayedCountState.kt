package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state for the number of moments shown in the moments tab
internal fun displayedCountState(): MutableState<Int> = mutableStateOf(12)
