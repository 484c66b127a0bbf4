/*
 * Builds the account entry of a settings list, choosing the email text and the primary button from
 * the guest and authentication flags.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.ui.RootUiState
import cn.fenririx.confession.android.ui.RootViewModel

@Composable
internal fun LazyItemScope.SettingsAccountItem(
    isGuest: Boolean,
    rootState: RootUiState,
    needsAuth: Boolean,
    onOpenAuth: (Boolean) -> Unit,
    rootViewModel: RootViewModel,
) = SettingsAccountSection(
    title = uiText("account"),
    detailLabel = uiText("email"),
    detailValue = if (isGuest) uiText("guestUsing") else rootState.session?.profile?.email ?: uiText("notLoggedIn"),
    primaryLabel = if (needsAuth) uiText("loginOrRegister") else uiText("logout"),
    isLoggedIn = !needsAuth,
    onPrimaryClick = if (needsAuth) { { onOpenAuth(false) } } else { { rootViewModel.logoutToGuest() } },
)
