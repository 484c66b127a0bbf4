/*
 * Follows a new user from the consent screen through the tabs, the sign-in dialog and
 * registration, driving MainActivity in Robolectric. The helpers find nodes by the text the app
 * shows for a key: tab needs a clickable node, tap takes the single node showing that text, and
 * type replaces the content of the field labelled by the key. Verification codes come from
 * ConfessionStandIn.lastCode for the email, so register and login can finish inside the test.
 */
package cn.fenririx.confession.android

import android.Manifest
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cn.fenririx.confession.android.data.uniqueEmail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ConfessionStandIn

/** The start, the auth dialog and the tabs, through MainActivity as a user opens them. */
@RunWith(RobolectricTestRunner::class)
class StartUiTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun tab(key: String) = compose.onNode(hasText(text(key)) and hasClickAction()).performClick()
    private fun tap(key: String) = compose.onNodeWithText(text(key)).performClick()
    /**
     * Replaces rather than appends, so retyping a field after an error leaves only the new value.
     */
    private fun type(labelKey: String, value: String) =
        compose.onNode(hasText(text(labelKey)) and hasSetTextAction()).performTextReplacement(value)

    /** Settings → log in / register, then the register form up to the code step. */
    private fun registerUpToTheCode(email: String, confirmPassword: String = "pw-123456") {
        tab("settings")
        tap("loginOrRegister")
        // The dialog opens on the login form; this switches it to registration.
        tap("authToggleToRegister")
        type("email", email)
        type("password", "pw-123456")
        type("inputPasswordAgain", confirmPassword)
        tap("createAccount")
        // The code step is awaited only when the passwords match; on a mismatch the caller checks
        // the error itself.
        if (confirmPassword == "pw-123456") compose.waitForText(text("verifyAndRegister"))
    }

    @Test
    fun startShowsTheConsentThenTheTabsWithAGuestSessionFromTheDialog() {
        compose.waitForText(text("agreeAndContinue"))
        // Before consent, no tab is shown.
        compose.onNodeWithText(text("settings")).assertDoesNotExist()
        // The start asks for notifications, which Android 13 and later show only when allowed.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.toList())
        tap("agreeAndContinue")
        listOf("friends", "moments", "explore", "settings").forEach { compose.waitForText(text(it)) }
        tab("settings")
        // A test run starts no session by itself: the dialog's "continue as guest" gives one.
        compose.waitForText(text("notLoggedIn"))
        tap("loginOrRegister")
        tap("guestLogin")
        compose.waitForText(text("guestUsing"))
        // The dialog's guest option leaves a guest session, not null, so the !! holds.
        assertTrue(appRepository.sessionState.value!!.profile.isGuest)
        compose.onNodeWithText(text("guestLogin")).assertDoesNotExist()
    }

    @Test
    fun bottomBarSwitchesTabs() {
        compose.openAsGuest()
        tab("explore")
        compose.waitForText(text("generateFriend"))
        tab("moments")
        // The moments tab is recognised by its compose button, found by the string resource used
        // as content description.
        compose.onNodeWithContentDescription(compose.activity.getString(R.string.compose_moment)).assertExists()
        tab("settings")
        compose.waitForText(text("account"))
        tab("friends")
        compose.waitForText(text("noFriends"))
        // The account section belongs to Settings and is gone once another tab shows.
        compose.onNodeWithText(text("account")).assertDoesNotExist()
    }

    @Test
    fun registerLogOutToGuestThenLogInWithTheEmailedCode() {
        compose.openAsGuest()
        // A unique email, so an account from an earlier run cannot clash.
        val email = uniqueEmail()
        registerUpToTheCode(email)
        // The code issued for this email is typed in, as a user would from the mail.
        type("verifyCode", ConfessionStandIn.lastCode(email))
        tap("verifyAndRegister")
        compose.waitForText(email)

        tap("logout")
        compose.waitForText(text("guestUsing"))
        assertTrue(appRepository.sessionState.value!!.profile.isGuest)

        // The dialog starts on the login form, so no toggle is needed here.
        tap("loginOrRegister")
        type("email", email)
        type("password", "pw-123456")
        tap("sendVerificationCode")
        compose.waitForText(text("verifyAndLogin"))
        type("verifyCode", ConfessionStandIn.lastCode(email))
        tap("verifyAndLogin")
        compose.waitForText(email)
        // The session now carries the registered email, not the guest profile.
        assertEquals(email, appRepository.sessionState.value!!.profile.email)
    }

    @Test
    fun registrationErrorsShowInTheDialog() {
        compose.openAsGuest()
        val email = uniqueEmail()
        // A different confirmation password stops the form before the code step.
        registerUpToTheCode(email, confirmPassword = "pw-654321")
        compose.waitForText(text("passwordMismatch"))
        type("inputPasswordAgain", "pw-123456")
        tap("createAccount")
        compose.waitForText(text("verifyAndRegister"))

        // A two-digit code fails the dialog's own check, which asks for a code again.
        type("verifyCode", "12")
        tap("verifyAndRegister")
        compose.waitForText(text("inputVerificationCode"))
        // A six-digit code that differs from the issued one: 222222 if 111111 was issued,
        // otherwise 111111.
        type("verifyCode", if (ConfessionStandIn.lastCode(email) == "111111") "222222" else "111111")
        tap("verifyAndRegister")
        // The rejection comes back from the service and is matched as part of the shown message.
        compose.waitForText("Invalid verification code", substring = true)
        compose.onNodeWithText(text("verifyAndRegister")).assertExists()
        // After the failed attempt the dialog stays open and the session is still the guest one.
        assertTrue(appRepository.sessionState.value!!.profile.isGuest)
    }
}
