/*
 * Runs one background refresh as a WorkManager coroutine job, reaching the repository through the
 * application's graph and turning the outcome into a work result.
 */
package cn.fenririx.confession.android.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import cn.fenririx.confession.android.ConfessionApplication
import java.util.concurrent.CancellationException

class ConfessionRuntimeWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): ListenableWorker.Result {
        val application = applicationContext as ConfessionApplication
        return try {
            val repository = application.appGraph.repository
            // A false refresh result asks WorkManager to retry later, as does any other thrown
            // error; cancellation instead ends the work as a failure.
            if (repository.performBackgroundRefresh()) Result.success() else Result.retry()
        } catch (exception: CancellationException) {
            Result.failure()
        } catch (_: Throwable) {
            Result.retry()
        }
    }
}
