package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The contact form (subject and body to the developer's address) under a back button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ContactUsScreen(onBack: () -> Unit) {
    val subject = rememberSaveable { mutableStateOf("") }
    val body = rememberSaveable { mutableStateOf("") }
    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = { Text(uiText("contactUs")) }, navigationIcon = { ContactUsBackButton(onBack) }) },
        containerColor = appBackground,
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            IosFormSection(uiText("contactDeveloper")) { ContactUsFormSection(subject, body) }
        }
    }
}
