package cn.fenririx.confession.android

import androidx.work.testing.WorkManagerTestInitHelper
import standin.ConfessionStandIn

/**
 * The app as tests and the start command run it: the stand-in service on 127.0.0.1 instead of the
 * fixed host, and WorkManager's test set-up in place of the start-up provider Robolectric doesn't run.
 */
class TestConfessionApplication : ConfessionApplication() {
    override fun onCreate() {
        System.setProperty("confession.apiBaseUrl", standIn.baseUrl())
        WorkManagerTestInitHelper.initializeTestWorkManager(this)
        super.onCreate()
    }

    companion object {
        val standIn: ConfessionStandIn by lazy { ConfessionStandIn.start(0) }
    }
}
