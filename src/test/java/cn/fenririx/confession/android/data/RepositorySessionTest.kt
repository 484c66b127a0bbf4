/*
 * Checks the session paths against the ConfessionStandIn service: the guest session opened on
 * privacy consent, email registration and login that finish with the mailed code, and a wrong code
 * that leaves the current session alone. Each path that succeeds must both set sessionState and
 * store its token in preferences, so a restart finds the same session.
 */
package cn.fenririx.confession.android.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import standin.ConfessionStandIn

@RunWith(AndroidJUnit4::class)
class RepositorySessionTest {
    @Test
    fun firstStartOpensAGuestSessionOnceThePrivacyIsAccepted() = runBlocking {
        // The start-up restore has no consent yet, so it ends without a session.
        awaitFirst(repository.isBootstrapping) { !it }
        // No consent has been given yet in this test, so there is no session.
        assertNull(repository.sessionState.value)
        // Test-only: AuthBootstrapPolicy holds the guest session back when the class path names junit;
        // a class path without it emulates a device start for this one call, and is restored after.
        val classPath = System.getProperty("java.class.path")
        System.setProperty("java.class.path", "/data/app/confession/base.apk")
        try {
            repository.acceptPrivacy()
        } finally {
            System.setProperty("java.class.path", classPath)
        }
        // Accepting privacy must open a guest session right away.
        val session = repository.sessionState.value ?: error("no guest session")
        assertTrue(session.profile.isGuest)
        // Profile and wallet belong to the same account.
        assertEquals(session.profile.accountKey, session.wallet.accountKey)
        assertEquals(session.token, repository.preferencesFlow.first().authToken)
    }

    @Test
    fun emailRegisterAndLoginCompleteWithTheMailedCode() = runBlocking {
        awaitFirst(repository.isBootstrapping) { !it }
        // A fresh address per test, since the service and its accounts live for the whole process.
        val email = uniqueEmail()
        val challenge = repository.startRegister(email, "pw-123456", "Mia")
        // lastCode reads the code the service sent for this address.
        val registered = repository.verifyRegister(challenge.challengeId, ConfessionStandIn.lastCode(email))
        assertEquals(email to "Mia", registered.profile.email to registered.profile.nickname)
        assertFalse(registered.profile.isGuest)

        repository.logoutToGuest()
        assertTrue(repository.sessionState.value!!.profile.isGuest)
        // The app lower-cases the address, so the login finds the account registered above.
        val (login, direct) = repository.startLogin(" ${email.uppercase()} ", "pw-123456")
        assertNull(direct)
        val session = repository.verifyLogin(login!!.challengeId, ConfessionStandIn.lastCode(email))
        assertEquals(registered.profile.accountKey, session.profile.accountKey)
        // The verified login becomes the current session and its token is stored.
        assertEquals(session, repository.sessionState.value)
        assertEquals(session.token, repository.preferencesFlow.first().authToken)
    }

    @Test
    fun aWrongCodeIsRefusedAndTheSessionStaysAsItWas() = runBlocking {
        // An existing session that a failed registration must not replace.
        val user = repository.signUpNewUser()
        val email = uniqueEmail()
        val challenge = repository.startRegister(email, "pw-123456", null)
        // The sent code plus one, wrapped below 1,000,000 and padded to six digits, so it always
        // differs: "999999" becomes "000000".
        val wrong = ((ConfessionStandIn.lastCode(email).toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        try {
            repository.verifyRegister(challenge.challengeId, wrong)
            fail("a wrong code was accepted")
        } catch (refused: ApiException) {
            // The refusal arrives as a 400 with the service's message.
            assertEquals(400 to "Invalid verification code", refused.code to refused.message)
        }
        // Both the in-memory session and the stored token still belong to the user signed up
        // before.
        assertEquals(user, repository.sessionState.value)
        assertEquals(user.token, repository.preferencesFlow.first().authToken)
    }
}
