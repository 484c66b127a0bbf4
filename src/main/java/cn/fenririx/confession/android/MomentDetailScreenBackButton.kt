package cn.fenririx.confession.android

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * The click goes straight to onBack with no other handling.
 */
internal class MomentDetailScreenBackButton(
    private val onBack: Function0<Unit>,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack,
            content = ComposableSingletonsMainActivityKt.lambda137,
        )
    }
}
