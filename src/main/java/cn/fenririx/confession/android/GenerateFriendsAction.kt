/*
 * Wraps the view model's friend generation as a no-argument callback and reads the prompt state's
 * current value only at the moment it is invoked.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.ExploreViewModel

private class GenerateFriendsAction(
    private val viewModel: ExploreViewModel,
    private val prompt: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        viewModel.generateFriends(prompt.value)
    }
}
