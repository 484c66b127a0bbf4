package cn.fenririx.confession.android

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.GooglePlayBillingManager
import cn.fenririx.confession.android.data.GooglePlayBillingUiState
import cn.fenririx.confession.android.data.appLanguageOption
import cn.fenririx.confession.android.ui.RootUiState
import cn.fenririx.confession.android.ui.RootViewModel
import cn.fenririx.confession.android.ui.SettingsViewModel

/**
 * The settings tab: account, token balance and recharge, appearance, language, manage, the social
 * and AI screens, backup and clear data, about and contact. Clearing runs after its confirmation
 * through ConfirmClearLocalData, which calls settingsVm.clearAllData itself, so onClearData is not
 * called here.
 */
@Composable
internal fun SettingsTab(
    state: RootUiState,
    vm: RootViewModel,
    settingsVm: SettingsViewModel,
    googlePlayBillingManager: GooglePlayBillingManager,
    googlePlayBillingState: GooglePlayBillingUiState,
    onClearData: () -> Unit,
    onOpenManage: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenContactUs: () -> Unit,
    onOpenSocialRelations: () -> Unit,
    onOpenRelationshipDebug: () -> Unit,
    onOpenAiPromptCatalog: () -> Unit,
    onOpenAiRuntimeTrace: () -> Unit,
) {
    val context = LocalContext.current
    // Collected here, so the backup messages of the view model are in the chosen language.
    val preferences by settingsVm.preferences.collectAsState()
    val isGuest = state.session?.profile?.isGuest == true
    val needsAuth = state.session == null || isGuest
    val showRechargeDialog = remember { mutableStateOf(false) }
    val showLanguageDialog = remember { mutableStateOf(false) }
    val showClearLocalDataConfirm = remember { mutableStateOf(false) }
    val pendingRestoreUri = remember { mutableStateOf<Uri?>(null) }
    val showMessage: (String) -> Unit = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    val createBackup = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { settingsVm.exportBackup(context.contentResolver, it, showMessage) }
    }
    val openBackup = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { pendingRestoreUri.value = it }

    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        item { SettingsAccountItem(isGuest, state, needsAuth, vm::openLogin, vm) }
        item { SettingsTokenBalanceItem(state, needsAuth, vm::openLogin, showRechargeDialog) }
        item { SettingsAppearanceItem(preferences.appAppearance, settingsVm) }
        item { SettingsTabLanguageItem(appLanguageOption(preferences.appLanguage), showLanguageDialog) }
        item { SettingsTabManageItem(onOpenManage) }
        item { SettingsTabDebugItem(onOpenSocialRelations, onOpenRelationshipDebug, onOpenAiPromptCatalog, onOpenAiRuntimeTrace) }
        item { SettingsTabBackupItem(showClearLocalDataConfirm, createBackup, preferences.appLanguage, openBackup) }
        item { SettingsTabAboutItem(onOpenAbout, onOpenContactUs) }
    }

    if (showRechargeDialog.value) {
        SettingsRechargeDialog(state, settingsVm, googlePlayBillingManager, googlePlayBillingState, showRechargeDialog)
    }
    if (showLanguageDialog.value) {
        SettingsLanguageDialog(appLanguageOption(preferences.appLanguage), showLanguageDialog, settingsVm::setLanguage)
    }
    pendingRestoreUri.value?.let { uri ->
        SettingsConfirmDialog(
            title = uiText("restoreBackupTitle"),
            message = uiText("restoreBackupConfirm"),
            onConfirm = RestoreBackupAction(settingsVm, context, uri, pendingRestoreUri),
            onDismiss = ClearPendingRestoreUri(pendingRestoreUri),
        )
    }
    if (showClearLocalDataConfirm.value) {
        SettingsConfirmDialog(
            title = uiText("confirmClearLocalDataTitle"),
            message = uiText("confirmClearLocalDataMessage"),
            onConfirm = ConfirmClearLocalData(settingsVm, showClearLocalDataConfirm),
            onDismiss = DismissClearLocalDataConfirm(showClearLocalDataConfirm),
        )
    }
}
