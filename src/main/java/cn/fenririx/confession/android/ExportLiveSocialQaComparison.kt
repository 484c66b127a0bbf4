package cn.fenririx.confession.android

import android.content.Context
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.LiveSocialQaBaselineComparison
import com.google.gson.GsonBuilder

/**
 * Shares the current baseline comparison as indented JSON; does nothing without a comparison.
 */
internal fun exportLiveSocialQaComparison(
    context: Context,
    exportLabel: String,
    liveSocialQaComparison: MutableState<LiveSocialQaBaselineComparison?>
) {
    val comparison = liveSocialQaComparison.value ?: return
    shareDebugJson(context, exportLabel, exportLabel, GsonBuilder().setPrettyPrinting().create().toJson(comparison))
}
