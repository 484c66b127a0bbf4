package cn.fenririx.confession.android

import androidx.compose.runtime.Composable

/**
 * The account's email (or guest / not-logged-in text) and one action row: log in or register, or
 * log out, shown as destructive while logged in.
 */
@Composable
internal fun SettingsAccountSection(
    title: String,
    detailLabel: String,
    detailValue: String,
    primaryLabel: String,
    isLoggedIn: Boolean,
    onPrimaryClick: () -> Unit,
) {
    IosFormSection(title) {
        IosFormRow(title = detailLabel, value = detailValue, onClick = {})
        IosFormDivider()
        IosFormRow(title = primaryLabel, isDestructive = isLoggedIn, onClick = onPrimaryClick)
    }
}
