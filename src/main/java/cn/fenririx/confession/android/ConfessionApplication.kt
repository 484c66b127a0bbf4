/*
 * Builds the process-wide AppGraph when the application starts, then calls its notification
 * channel and runtime work setup in that order.
 */
package cn.fenririx.confession.android

import android.app.Application
import cn.fenririx.confession.android.data.AppGraph
import cn.fenririx.confession.android.data.scheduleRuntimeWork

open class ConfessionApplication : Application() {
    /**
     * Set only in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var appGraph: AppGraph
        private set

    override fun onCreate() {
        super.onCreate()
        appGraph = AppGraph(this)
        appGraph.notificationHelper.ensureChannel()
        appGraph.repository.scheduleRuntimeWork()
    }
}
