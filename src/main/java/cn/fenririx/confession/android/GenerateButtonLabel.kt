/*
 * Draws the label of the generate button: a small progress spinner followed by the "generating"
 * text while a generation runs, or only the "generate" text otherwise.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class GenerateButtonLabel(
    private val isGeneratingFromPrototype: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        rowScope: RowScope
    ) {
        // Reading the state inside this composable ties the label to it, so the spinner appears
        // and disappears as soon as the flag flips.
        if (isGeneratingFromPrototype.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(if (isGeneratingFromPrototype.value) uiText("generating") else uiText("generate"))
    }
}
