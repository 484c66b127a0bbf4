/*
 * Shows the primary action's text, derived from the current describe-person state by
 * describePersonPrimaryActionTitle, inside a row such as a button's content.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import cn.fenririx.confession.android.ui.DescribePersonUiState

@Composable
internal fun RowScope.DescribePersonPrimaryActionLabel(describeState: State<DescribePersonUiState>) {
    Text(
        text = describePersonPrimaryActionTitle(describeState.value),
    )
}
