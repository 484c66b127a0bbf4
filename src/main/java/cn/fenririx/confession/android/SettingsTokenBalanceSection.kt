package cn.fenririx.confession.android

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The wallet balance, the last order's status when there is one, and the recharge row.
 */
@Composable
internal fun SettingsTokenBalanceSection(
    title: String,
    balanceLabel: String,
    balanceValue: Long,
    rechargeLabel: String,
    lastOrderStatus: String?,
    onRechargeClick: () -> Unit,
) {
    IosFormSection(title) {
        IosFormRow(title = balanceLabel, value = balanceValue.toString(), onClick = {})
        if (lastOrderStatus != null) {
            Text(lastOrderStatus, color = appMutedText, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp))
        }
        IosFormDivider()
        IosFormRow(title = rechargeLabel, icon = Icons.Default.ShoppingCart, onClick = onRechargeClick, trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) })
    }
}
