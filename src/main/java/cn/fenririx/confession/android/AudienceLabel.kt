/*
 * Renders label parts as one Text joined by a middle dot, so ["A", "B"] shows "A · B" and an empty
 * list shows nothing.
 */
package cn.fenririx.confession.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AudienceLabel(
    private val audienceLabelParts: List<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(audienceLabelParts.joinToString(" · ").toString())
    }
}
