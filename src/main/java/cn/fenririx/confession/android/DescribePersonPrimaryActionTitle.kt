package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.ui.DescribePersonUiState

/**
 * The submit button's title: reveal once this answer leads to the result, otherwise continue.
 */
@Composable
internal fun describePersonPrimaryActionTitle(state: DescribePersonUiState): String =
    if (state.isReadyToReveal) uiText("describePersonRevealAction") else uiText("describePersonContinue")
