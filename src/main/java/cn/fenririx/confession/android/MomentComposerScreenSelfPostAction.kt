package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * Posts the typed text (trimmed, as the button checks it) as the user's own moment with the
 * picked image and audience, then leaves the composer.
 */
internal class MomentComposerScreenSelfPostAction(
    private val momentsViewModel: MomentsViewModel,
    private val userProfile: UserProfile,
    private val selectedGroups: SnapshotStateList<String>,
    private val selectedFriendIds: SnapshotStateList<String>,
    private val onBack: () -> Unit,
    private val customPrompt: MutableState<String>,
    private val imageData: MutableState<ByteArray?>,
    private val restricted: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        momentsViewModel.createMoment(
            userProfile.userId,
            customPrompt.value.trim(),
            imageData.value,
            restricted.value,
            selectedGroups.toList(),
            selectedFriendIds.toList(),
        )
        onBack()
    }
}
