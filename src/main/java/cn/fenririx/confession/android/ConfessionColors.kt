/*
 * Bundles eight Compose Color values under named roles, covering backgrounds, border, text and two
 * system grays.
 */
package cn.fenririx.confession.android

import androidx.compose.ui.graphics.Color

internal data class ConfessionColors(
    val background: Color,
    val cardBackground: Color,
    val mutedText: Color,
    val border: Color,
    val avatarBackground: Color,
    val primaryText: Color,
    val systemGray5: Color,
    val systemGray6: Color
)
