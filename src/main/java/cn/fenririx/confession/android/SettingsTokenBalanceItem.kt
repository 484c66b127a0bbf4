/*
 * Builds the token balance entry of a settings list from root state, showing the wallet balance
 * and any last order status.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.RootUiState

@Composable
internal fun LazyItemScope.SettingsTokenBalanceItem(
    rootState: RootUiState,
    needsAuth: Boolean,
    onOpenAuth: (Boolean) -> Unit,
    showRechargeDialog: MutableState<Boolean>,
) = SettingsTokenBalanceSection(
    title = uiText("tokenBalance"),
    balanceLabel = uiText("balance"),
    balanceValue = rootState.session?.wallet?.balance ?: 0L,
    rechargeLabel = uiText("recharge"),
    lastOrderStatus = rootState.lastOrderStatus?.let { uiText("lastOrderStatus", it) },
    onRechargeClick = { if (needsAuth) onOpenAuth(false) else showRechargeDialog.value = true },
)
