/*
 * Creates the background-options visibility flag, starting false, and keeps it across
 * recomposition and configuration changes through rememberSaveable.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
private fun showBackgroundOptionsInitializer(): MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
