/*
 * Holds the state and actions behind the settings screen. Preferences are read from the repository
 * as a `StateFlow`, and each user action is forwarded to the repository inside a coroutine on
 * `viewModelScope`. Backup export and import report their outcome through a caller-supplied
 * callback. That callback receives a localized message chosen by the current app language.
 */
package cn.fenririx.confession.android.ui

import android.content.ContentResolver
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.ConfessionRepository
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.data.exportBackup
import cn.fenririx.confession.android.data.importBackup
import cn.fenririx.confession.android.data.localizedUiText
import cn.fenririx.confession.android.data.refreshWallet
import cn.fenririx.confession.android.data.reportAiContent
import cn.fenririx.confession.android.data.reportUserActionError

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val repository: ConfessionRepository
) : ViewModel() {
    /**
     * Upstream collection continues for 5 seconds after the last subscriber leaves. Until the
     * repository emits, readers see a default `AppPreferencesSnapshot()`.
     */
    val preferences: StateFlow<AppPreferencesSnapshot> = repository.preferencesFlow.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AppPreferencesSnapshot())

    fun refreshWallet() {
        viewModelScope.launch {
            // A failed refresh is passed to `reportUserActionError` rather than escaping the
            // coroutine.
            runCatching { repository.refreshWallet() }.onFailure(repository::reportUserActionError)
        }
    }

    fun reportAiContent(source: String, contentId: String, contentText: String, contextLabel: String? = null) {
        launchRepositoryAction(repository) {
            repository.reportAiContent(source, contentId, contentText, contextLabel)
        }
    }

    fun updateProfile(profile: UserProfile) {
        launchRepositoryAction(repository) { repository.updateUserProfile(profile) }
    }

    fun saveSelfSignature(userId: String, signature: String) {
        launchRepositoryAction(repository) { repository.saveSelfSignature(userId, signature) }
    }

    fun exportBackup(resolver: ContentResolver, uri: Uri, onDone: (String) -> Unit) {
        viewModelScope.launch {
            // The language is captured once, before the export starts, so both outcome messages
            // use the same language. If nothing is collecting `preferences` yet, this is the
            // default snapshot's language.
            val language = preferences.value.appLanguage
            // `onDone` runs once either way. On failure, the exception message goes in as an extra
            // argument, or the localized `unknownError` text when the message is null.
            runCatching { repository.exportBackup(resolver, uri) }
                .onSuccess { onDone(localizedUiText("backupExported", language)) }
                .onFailure { onDone(localizedUiText("backupExportFailed", language, it.message ?: localizedUiText("unknownError", language))) }
        }
    }

    fun importBackup(resolver: ContentResolver, uri: Uri, onDone: (String) -> Unit) {
        viewModelScope.launch {
            val language = preferences.value.appLanguage
            // Same flow as export, with the `backupRestored` and `backupRestoreFailed` message
            // keys.
            runCatching { repository.importBackup(resolver, uri) }
                .onSuccess { onDone(localizedUiText("backupRestored", language)) }
                .onFailure { onDone(localizedUiText("backupRestoreFailed", language, it.message ?: localizedUiText("unknownError", language))) }
        }
    }

    fun setLanguage(language: String) {
        launchRepositoryAction(repository) { repository.setLanguage(language) }
    }

    fun setAppearance(appearance: String) {
        launchRepositoryAction(repository) { repository.setAppearance(appearance) }
    }

    fun clearAllData() {
        launchRepositoryAction(repository) { repository.clearAllData() }
    }
}
