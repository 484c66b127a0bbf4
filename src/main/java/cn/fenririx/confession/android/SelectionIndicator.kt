/*
 * Draws one item's selection mark. When selected it is a filled check circle tinted IosBlue.
 * Otherwise it is an empty radio circle tinted appMutedText.
 */
package cn.fenririx.confession.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private class SelectionIndicator(
    private val isSelected: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With contentDescription null, the icon gives accessibility services no label of its own.
        Icon(
                imageVector = if (isSelected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (isSelected) IosBlue else appMutedText,
            )
    }
}
