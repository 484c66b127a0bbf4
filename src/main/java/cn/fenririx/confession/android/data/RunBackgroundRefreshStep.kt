package cn.fenririx.confession.android.data

import android.util.Log
import kotlinx.coroutines.CancellationException

/**
 * One step of performBackgroundRefresh: a failing step returns false instead of throwing, so the
 * steps after it still run. Cancellation is passed on.
 */
internal suspend fun runBackgroundRefreshStep(block: suspend () -> Unit): Boolean =
    try {
        block()
        true
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        Log.w("ConfessionRefresh", "Background refresh step failed", error)
        false
    }
