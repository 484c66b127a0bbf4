package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * The about screen: legal links, the token usage guide (a dialog) and the account links.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AboutScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val showTokenUsageGuide = remember { ShowTokenUsageGuideInit()() }
    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = { Text(uiText("about")) }, navigationIcon = AboutBackButton(onBackClick)) },
        containerColor = appBackground,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            content = AboutLazyListContent(context, showTokenUsageGuide),
        )
    }
    if (showTokenUsageGuide.value) {
        TokenUsageGuideDialog(onDismiss = HideTokenUsageGuide(showTokenUsageGuide))
    }
}
