package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The palette of the current appearance; the app shell provides ConfessionDarkColors when the
 * preferences ask for "dark".
 */
internal val LocalConfessionColors = compositionLocalOf<ConfessionColors>(defaultFactory = ConfessionColorsDefault)

internal val ConfessionLightColors = ConfessionColors(
    background = Color(0xFFF2F2F7),
    cardBackground = Color.White,
    mutedText = Color(0xFF8E8E93),
    border = Color(0xFFC6C6C8),
    avatarBackground = Color(0xFFC7C7CC),
    primaryText = Color.Black,
    systemGray5 = Color(0xFFE5E5EA),
    systemGray6 = Color(0xFFF2F2F7)
)

internal val ConfessionDarkColors = ConfessionColors(
    background = Color.Black,
    cardBackground = Color(0xFF1C1C1E),
    mutedText = Color(0xFF8E8E93),
    border = Color(0xFF38383A),
    avatarBackground = Color(0xFF48484A),
    primaryText = Color.White,
    systemGray5 = Color(0xFF2C2C2E),
    systemGray6 = Color(0xFF1C1C1E)
)

internal val appBackground: Color @Composable get() = LocalConfessionColors.current.background
internal val appCardBackground: Color @Composable get() = LocalConfessionColors.current.cardBackground
internal val appMutedText: Color @Composable get() = LocalConfessionColors.current.mutedText
internal val appBorder: Color @Composable get() = LocalConfessionColors.current.border

internal val IosBlue = Color(0xFF007AFF)
