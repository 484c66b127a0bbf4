package cn.fenririx.confession.android.data

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Runs ConfessionRuntimeWorker every 15 minutes, WorkManager's shortest period, while a network is
 * connected. KEEP leaves work already scheduled in place, so an app start does not reset its period.
 */
fun ConfessionRepository.scheduleRuntimeWork() {
    val request = PeriodicWorkRequestBuilder<ConfessionRuntimeWorker>(15, TimeUnit.MINUTES)
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .build()
    WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork("confession-runtime-work", ExistingPeriodicWorkPolicy.KEEP, request)
}
