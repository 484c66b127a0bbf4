package cn.fenririx.confession.android

import androidx.work.testing.WorkManagerTestInitHelper
import cn.fenririx.confession.android.data.AppPreferencesStore
import cn.fenririx.confession.android.data.RuntimeMetadata
import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.data.defaultAppLanguageForSystem
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import standin.ConfessionStandIn

/**
 * The app as tests and the start command run it: the stand-in service on 127.0.0.1 instead of the
 * fixed host, and WorkManager's test set-up in place of the start-up provider Robolectric doesn't run.
 */
class TestConfessionApplication : ConfessionApplication() {
    override fun onCreate() {
        System.setProperty("confession.apiBaseUrl", standIn.baseUrl())
        WorkManagerTestInitHelper.initializeTestWorkManager(this)
        // Robolectric makes a new application per test, but the preferences' DataStore is one per
        // process and would hand this test the last one's token, consent and runtime: reset to defaults.
        runBlocking {
            AppPreferencesStore(this@TestConfessionApplication, Gson()).run {
                setAuthToken(null)
                setPrivacyAccepted(false)
                setLanguage(defaultAppLanguageForSystem())
                setAppearance("light")
                updateUserProfile { UserProfile() }
                replaceRuntime(RuntimeMetadata())
            }
        }
        super.onCreate()
    }

    companion object {
        val standIn: ConfessionStandIn by lazy { ConfessionStandIn.start(0) }
    }
}
