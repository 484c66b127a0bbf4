package cn.fenririx.confession.android.data

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import cn.fenririx.confession.android.ConfessionApplication
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows.shadowOf
import standin.ConfessionStandIn

/** The app of the current test, as TestConfessionApplication starts it against the stand-in. */
internal val app: ConfessionApplication get() = ApplicationProvider.getApplicationContext()
internal val repository: ConfessionRepository get() = app.appGraph.repository

internal fun uniqueEmail() = "u-${UUID.randomUUID()}@example.test"

internal fun <T> awaitFirst(flow: Flow<T>, condition: (T) -> Boolean): T =
    runBlocking { withTimeout(20_000) { flow.first(condition) } }

/** Waits for a condition that needs the main looper (posted work), idling it meanwhile. */
internal fun awaitOnMain(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Lets the start-up restore finish, then registers a new account (its own full wallet) with the mailed code. */
internal suspend fun ConfessionRepository.signUpNewUser(nickname: String = "Mia"): SessionSnapshot {
    isBootstrapping.first { !it }
    val email = uniqueEmail()
    val challenge = startRegister(email, "pw-123456", nickname)
    return verifyRegister(challenge.challengeId, ConfessionStandIn.lastCode(email))
}

internal fun friend(name: String, personality: String = "warm, curious and a little teasing") = Friend(
    name = name,
    profession = "bakery owner",
    personality = personality,
    relationship = "old friend from school",
    initialIntimacy = 60,
)
