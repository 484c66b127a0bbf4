package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The friend's signature; a tap (re)generates it, except while that runs.
 */
@Composable
internal fun FriendProfileSignatureCard(
    signature: String,
    signatureError: String?,
    isLoadingSignature: Boolean,
    onRetry: () -> Unit
) {
    Card(
        onClick = onRetry,
        enabled = !isLoadingSignature,
        shape = IosCardShape,
        colors = CardDefaults.cardColors(containerColor = appCardBackground, disabledContainerColor = appCardBackground)
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(uiText("personalitySignature"), fontWeight = FontWeight.SemiBold)
            when {
                isLoadingSignature -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                signatureError != null -> Text(signatureError, color = MaterialTheme.colorScheme.error)
                signature.isNotBlank() -> Text(signature)
                else -> Text(uiText("clickToGenerateSignature"), color = appMutedText)
            }
        }
    }
}
