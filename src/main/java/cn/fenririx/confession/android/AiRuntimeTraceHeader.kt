package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cn.fenririx.confession.android.data.AiRuntimeTraceEntry
import cn.fenririx.confession.android.data.AiRuntimeTraceStore

/**
 * The subtitle and the clear button above the trace list; clearing empties the store and the list.
 */
@Composable
internal fun AiRuntimeTraceHeader(entries: MutableState<List<AiRuntimeTraceEntry>>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(uiText("aiRuntimeTraceSubtitle"), color = appMutedText, modifier = Modifier.weight(1f))
        TextButton(
            onClick = {
                AiRuntimeTraceStore.clear()
                entries.value = emptyList()
            },
        ) { Text(uiText("clearRuntimeTrace")) }
    }
}
