package cn.fenririx.confession.android

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** The address the contact form shows and sends to. */
internal const val CONTACT_EMAIL = "developer@company.example"

/**
 * The contact form (subject and body to the developer's address) under a back button; send hands
 * them to the user's mail app.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ContactUsScreen(onBack: () -> Unit) {
    val subject = rememberSaveable { mutableStateOf("") }
    val body = rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    // The text key of the last send's failure, shown in a dialog until dismissed.
    val emailErrorKey = rememberSaveable { mutableStateOf<String?>(null) }
    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = { Text(uiText("contactUs")) }, navigationIcon = { ContactUsBackButton(onBack) }) },
        containerColor = appBackground,
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            IosFormSection(uiText("contactDeveloper")) { ContactUsFormSection(subject, body) }
            Button(
                onClick = { emailErrorKey.value = sendContactEmail(context, subject.value, body.value) },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            ) { Text(uiText("sendEmail")) }
        }
    }
    emailErrorKey.value?.let { key -> MessageDialog(uiText(key), { emailErrorKey.value = null }, uiText("emailError")) }
}

/**
 * Hands subject and body to the user's mail app (an ACTION_SENDTO mailto: intent to CONTACT_EMAIL).
 * Returns the text key of what went wrong, or null once the mail app is started.
 */
internal fun sendContactEmail(context: Context, subject: String, body: String): String? {
    val uri = Uri.parse("mailto:$CONTACT_EMAIL")
    if (uri.schemeSpecificPart.isNullOrBlank()) return "emailURLInvalid"
    val intent = Intent(Intent.ACTION_SENDTO, uri)
        .putExtra(Intent.EXTRA_EMAIL, arrayOf(CONTACT_EMAIL))
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, body)
    return try {
        context.startActivity(intent)
        null
    } catch (e: ActivityNotFoundException) {
        "emailAppNotAvailable"
    }
}
