package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Moment

internal class ToggleInlineCommentAction(
    private val moment: Moment,
    private val inlineCommentMomentId: MutableState<String?>,
    private val inlineReplyCommentId: MutableState<String?>,
    private val inlineCommentText: MutableState<String>
) : Function0<Unit> {
    // Toggles the inline comment box for this moment and resets the reply target and draft text.
    override operator fun invoke() {
        // Tapping the same moment again closes the box; tapping another moment moves it there.
        inlineCommentMomentId.value = if (inlineCommentMomentId.value == moment.id) null else moment.id
        // The reply target and draft always reset, so text never carries between moments.
        inlineReplyCommentId.value = null
        inlineCommentText.value = ""
    }
}
