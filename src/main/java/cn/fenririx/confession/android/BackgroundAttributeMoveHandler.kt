package cn.fenririx.confession.android

import androidx.compose.runtime.snapshots.SnapshotStateList

import cn.fenririx.confession.android.data.PersonaBackgroundAttribute

// A negative direction moves the attribute one place up, a positive one moves it one place down.
internal class BackgroundAttributeMoveHandler(
    private val index: Int,
    private val backgroundAttributes: SnapshotStateList<PersonaBackgroundAttribute>
) : (Int) -> Unit {
    override fun invoke(direction: Int) {
        // A zero direction does nothing, and moves past the first or last position are ignored, so
        // the index stays in range.
        if (direction < 0 && index > 0) backgroundAttributes.moveBackgroundAttribute(index, index - 1)
        if (direction > 0 && index < backgroundAttributes.lastIndex) backgroundAttributes.moveBackgroundAttribute(index, index + 1)
    }
}
