package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Rows for the social relations, relationship debug, AI prompt catalog and AI runtime trace
 * screens; like the other rows, each only calls its callback.
 */
@Composable
internal fun LazyItemScope.SettingsTabDebugItem(
    onOpenSocialRelations: () -> Unit,
    onOpenRelationshipDebug: () -> Unit,
    onOpenAiPromptCatalog: () -> Unit,
    onOpenAiRuntimeTrace: () -> Unit,
) {
    IosFormSection {
        IosFormRow(title = uiText("socialRelations"), icon = Icons.Default.People, onClick = onOpenSocialRelations, trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) })
        IosFormDivider()
        IosFormRow(title = uiText("relationshipDebugTitle"), icon = Icons.Default.BugReport, onClick = onOpenRelationshipDebug, trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) })
        IosFormDivider()
        IosFormRow(title = uiText("aiPromptCatalog"), icon = Icons.Default.Description, onClick = onOpenAiPromptCatalog, trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) })
        IosFormDivider()
        IosFormRow(title = uiText("aiRuntimeTrace"), icon = Icons.Default.Timeline, onClick = onOpenAiRuntimeTrace, trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) })
    }
}
