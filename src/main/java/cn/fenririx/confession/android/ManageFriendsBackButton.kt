package cn.fenririx.confession.android

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

private class ManageFriendsBackButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {

    /**
     * A click only calls onBack, and the label is a shared, fixed lambda.
     */
    @Composable
    override fun invoke() {
        TextButton(
            onClick = onBack,
            content = `ComposableSingletons$MainActivityKt`.lambda_169
        )
    }
}
