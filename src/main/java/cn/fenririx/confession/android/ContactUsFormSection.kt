/*
 * Renders the contact form inside the caller's Column: a one-line subject row, a divider, and then
 * a padded block with the contact address above a multiline body editor. Both fields write
 * directly into the caller's MutableState objects, so the caller owns the draft text and can read
 * or reset it.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.ContactUsFormSection(
    subject: MutableState<String>,
    body: MutableState<String>
) {
    IosFormTextRow(uiText("emailSubject"), subject.value, { subject.value = it })
    IosFormDivider()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            CONTACT_EMAIL,
            color = appMutedText,
            style = MaterialTheme.typography.bodySmall
        )
        IosMultilineTextEditor(
            value = body.value,
            onValueChange = { body.value = it },
            placeholder = uiText("emailBody"),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 180.dp)
        )
    }
}
