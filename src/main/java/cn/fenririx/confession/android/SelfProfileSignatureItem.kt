/*
 * Shows the signature card with the current signature and saves an edited signature through the
 * settings view model. The save uses the user id of the profile captured at construction, not one
 * read at save time.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.SettingsViewModel

internal class SelfProfileSignatureItem(
    private val signature: String,
    private val settingsViewModel: SettingsViewModel,
    private val userProfile: UserProfile
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        SelfProfileSignatureCard(
            signatureText = signature,
            onSignatureSave = { nextSignature ->
                settingsViewModel.saveSelfSignature(userProfile.userId, nextSignature)
            }
        )
    }
}
