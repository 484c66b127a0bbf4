/*
 * Shows, on one card, the answers given so far, each with its question title above a preview in
 * the app language, and below them an edit button that calls onEditAnswer.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.DescribePersonAnswerDraft

/**
 * The answers given so far, each under its question; the button reopens the last answer.
 */
@Composable
internal fun DescribePersonCapturedTraitsCard(answers: List<DescribePersonAnswerDraft>, onEditAnswer: () -> Unit, isEnabled: Boolean) {
    // The language code is passed to previewText, so each answer's preview follows the app
    // language.
    val languageCode = LocalAppLanguage.current
    Card(shape = IosCardShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(uiText("describePersonCapturedTraits"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            // Answers appear in list order. With an empty list, the card holds only the title and
            // the button.
            answers.forEach { answer ->
                Text(answer.questionTitle, color = appMutedText, style = MaterialTheme.typography.bodySmall)
                Text(answer.previewText(languageCode))
            }
            // isEnabled only disables the button; the answers stay visible either way.
            TextButton(onClick = onEditAnswer, enabled = isEnabled) { Text(uiText("edit")) }
        }
    }
}
