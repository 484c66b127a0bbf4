/*
 * Renders a moment as a card inside a lazy list item, wrapping MomentDetailContent in a Material 3
 * Card with the app's card background and IosCardShape. The class holds the callbacks and state
 * that the detail content needs and passes them through positionally, unchanged. The comment
 * draft, input visibility, reply target and actions-menu flag are MutableState values shared with
 * the caller, so changes made inside the card are seen wherever else those states are read.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class MomentCardContent(
    private val moment: Moment,
    private val comment: MutableState<String>,
    private val cancelDetailReply: () -> Unit,
    private val cancelDetailCommentInput: () -> Unit,
    private val sendDetailComment: () -> Unit,
    private val author: Friend?,
    private val userProfile: UserProfile,
    private val authorName: String,
    private val openMomentAuthorProfile: () -> Unit,
    private val showMomentContentActions: MutableState<Boolean>,
    private val momentClipboard: ClipboardManager,
    private val momentsViewModel: MomentsViewModel,
    private val showCommentInput: MutableState<Boolean>,
    private val replyToCommentId: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        val cachedColors = CardDefaults.cardColors(containerColor = appCardBackground)
        val cachedContent = MomentDetailContent(moment, comment, cancelDetailReply, cancelDetailCommentInput, sendDetailComment, author, userProfile, authorName, openMomentAuthorProfile, showMomentContentActions, momentClipboard, momentsViewModel, showCommentInput, replyToCommentId)
        // The Card's content lambda runs with a ColumnScope receiver, and that scope is handed to
        // the detail content as `this`. A new MomentDetailContent is built on every recomposition.
        Card(shape = IosCardShape, colors = cachedColors) { cachedContent(this) }
    }
}
