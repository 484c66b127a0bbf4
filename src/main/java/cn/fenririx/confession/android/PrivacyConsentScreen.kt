/*
 * A scrolling consent page that only reports acceptance. PrivacyConsentScreen calls onAccept from
 * its button, and privacyConsentAction builds a callback that calls acceptPrivacy on the given
 * RootViewModel.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.ui.RootViewModel

@Composable
internal fun PrivacyConsentScreen(onAccept: () -> Unit) {
    // verticalScroll comes before padding, so the padding scrolls with the content and long texts
    // stay reachable on small screens.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(uiText("privacyConsentTitle"), style = MaterialTheme.typography.titleLarge)
        Text(uiText("privacyConsentDescription"))
        // The warning uses the theme's error color to set it apart from the other texts.
        Text(uiText("privacyConsentWarning"), color = MaterialTheme.colorScheme.error)
        Text(uiText("privacyConsentAgreement"), color = appMutedText)
        Button(onClick = onAccept, modifier = Modifier.fillMaxWidth()) { Text(uiText("agreeAndContinue")) }
    }
}

/**
 * The returned lambda captures rootViewModel. Each call builds a new lambda.
 */
internal fun privacyConsentAction(rootViewModel: RootViewModel): () -> Unit = { rootViewModel.acceptPrivacy() }
