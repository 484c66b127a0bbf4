/*
 * Shared corner shapes: 18dp for cards, and 12dp for form sections and fields.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

internal val IosCardShape = RoundedCornerShape(18.dp)
internal val IosSectionShape = RoundedCornerShape(12.dp)
