/*
 * Drives MainActivity's settings tab in Robolectric the way a user would. Each test opens the app
 * as a guest, signing up first where needed, then presses buttons by their shown label. The tap
 * helper waits for a clickable node and prefers the one inside an open dialog, so a label repeated
 * behind a dialog is not ambiguous. Results are checked from several sides: repository flows and
 * session state, Robolectric shadows for started activities, activity results, content streams and
 * toasts, and pixels drawn from the window. A document picker is answered by hand through
 * pickDocument, which must run after the tap that launched it.
 */
package cn.fenririx.confession.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import cn.fenririx.confession.android.data.friend
import cn.fenririx.confession.android.data.localizedUiText
import cn.fenririx.confession.android.data.resolvedGooglePlayProductId
import cn.fenririx.confession.android.data.signUpNewUser
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The settings tab's jobs, through MainActivity as a user opens them. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp") // the whole settings list on one screen
class SettingsUiTest {
    /**
     * Launches MainActivity before each test; every helper below reaches the activity and the
     * Compose tree through this rule.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Registered with the shadow content resolver by the export and restore tests, so the picker
     * result resolves to an in-memory stream rather than real storage.
     */
    private val backupUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Abackup.json")

    /** Taps the clickable node showing [label]; while a dialog is open, the one in the dialog. */
    private fun tap(label: String) {
        // Text plus a click action, so a plain label showing the same words is not matched.
        val target = hasText(label) and hasClickAction()
        // Waits up to 20 seconds for a match; if none appears, the wait throws and the test stops
        // here.
        compose.waitUntilAtLeastOneExists(target, 20_000)
        val inDialog = target and hasAnyAncestor(isDialog())
        // With no match under a dialog the screen-wide matcher is used, otherwise only the dialog
        // one, so onNode finds a single node even when a "confirm" also sits on the screen behind
        // the dialog.
        compose.onNode(if (compose.onAllNodes(inDialog).fetchSemanticsNodes().isEmpty()) target else inDialog).performClick()
    }

    private fun openSettings(signUp: Boolean = false) {
        compose.openAsGuest()
        // Turns the guest session into a registered one off the main thread before Settings opens,
        // so the account section shows an email and wallet.
        if (signUp) compose.awaitOffMain { appRepository.signUpNewUser() }
        tap(text("settings"))
    }

    private fun waitForToast(value: String, prefix: Boolean = false) {
        // runCatching swallows the wait's timeout, so the assertion below reports the toast
        // actually shown instead of a bare timeout.
        runCatching { compose.waitRunningMain { ShadowToast.getTextOfLatestToast()?.let { if (prefix) it.startsWith(value) else it == value } == true } }
        // With prefix, only the first value.length characters of the toast are compared, so any
        // text after that part is not checked.
        assertEquals(value, ShadowToast.getTextOfLatestToast().let { if (prefix) it.take(value.length) else it })
    }

    /** Answers the document picker the screen launched with [uri]; returns the picker's request. */
    private fun pickDocument(action: String, uri: Uri): Intent {
        val shadow = shadowOf(compose.activity)
        // Takes the next activity started for result, which has to be the picker launched by the
        // preceding tap.
        val request = shadow.nextStartedActivityForResult.intent
        assertEquals(action, request.action)
        // Replies RESULT_OK with the URI as data, as a picker does when a document is chosen,
        // which runs the screen's result callback.
        shadow.receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        // Lets the screen act on the result before the caller checks its effects.
        compose.waitForIdle()
        // The request is returned so the caller can read its extras, such as the suggested file
        // name.
        return request
    }

    @Test
    fun appearanceSwitchesAndTheColoursFollow() {
        // The pixel reader below draws the whole decor view into a bitmap and reads x=2 at half
        // the height; NATIVE graphics mode makes that drawing real.
        openSettings()
        // A pixel beside the settings list: the tab's background.
        val backgroundPixel = {
            val view = compose.activity.window.decorView
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }.getPixel(2, view.height / 2)
        }
        // Dark then light, so at least one of the two taps is a real change whatever the starting
        // appearance.
        listOf("dark" to ConfessionDarkColors, "light" to ConfessionLightColors).forEach { (appearance, colors) ->
            tap(text(if (appearance == "dark") "appearanceDark" else "appearanceLight"))
            // The saved preference is awaited first, so the pixel check below runs against the new
            // appearance.
            compose.awaitValue(appRepository.preferencesFlow) { it.appAppearance == appearance }
            // The drawn pixel must equal the palette's background as ARGB; polling covers the
            // frames until recomposition finishes.
            compose.waitRunningMain { backgroundPixel() == colors.background.toArgb() }
        }
    }

    @Test
    fun languageSwitchesLabelsAndLayoutDirection() {
        openSettings()
        // Builds the tab matcher from localizedUiText for an explicit language, not from the
        // current one.
        fun tab(key: String, language: String) = hasText(localizedUiText(key, language)) and hasClickAction()
        // Left edge in root coordinates, used only to compare two tabs' positions.
        fun tabLeft(key: String, language: String) = compose.onNode(tab(key, language)).fetchSemanticsNode().boundsInRoot.left
        // Tracks the language on screen, because the language button has to be found by its label
        // in that language.
        var shown = "en"
        // en, then ar, then en again, so switching into right to left and back out of it are both
        // checked.
        listOf("en" to "English", "ar" to "العربية", "en" to "English").forEach { (language, name) ->
            tap(localizedUiText("language", shown))
            // Each option is labelled in its own language, so it is tapped by that fixed name.
            tap(name)
            shown = language
            // The settings tab in the new language proves the switch took effect.
            compose.waitUntilAtLeastOneExists(tab("settings", language), 20_000)
            // The friends label of the other language must be gone: Arabic while English shows,
            // English while Arabic shows.
            compose.onNodeWithText(localizedUiText("friends", if (language == "ar") "en" else "ar")).assertDoesNotExist()
            // Right to left, the first tab sits at the right end of the bottom bar.
            assertEquals(language == "ar", tabLeft("friends", language) > tabLeft("settings", language))
        }
    }

    @Test
    fun logOutToGuestFromTheAccountSection() {
        openSettings(signUp = true)
        // The signed-up session, read after openSettings has waited for the sign-up to finish.
        val session = appRepository.sessionState.value!!
        compose.waitForText(session.profile.email!!)
        // The balance appears as its plain toString value.
        compose.waitForText(session.wallet.balance.toString())
        // On a phone-width screen the title keeps one line and the address gives way.
        assertEquals(listOf(1, 1), listOf(text("email"), session.profile.email!!).map { compose.lineCount(it) })
        tap(text("logout"))
        compose.waitForText(text("guestUsing"))
        compose.waitForText(text("loginOrRegister"))
        // Logging out leaves a guest session, not null, so the !! holds.
        assertTrue(appRepository.sessionState.value!!.profile.isGuest)
    }

    @Test
    fun rechargeAsksAGuestToLogInAndShowsThePacksStateWithTheStoreUnavailable() {
        openSettings()
        // As a guest, recharge opens the sign-in dialog, seen by its send-code button, and no
        // billing notice.
        tap(text("recharge"))
        compose.waitForText(text("sendVerificationCode"))
        compose.onNodeWithText(text("googlePlayBillingNotice")).assertDoesNotExist()
        tap(text("guestLogin"))
        // Continuing as guest closes the dialog before the sign-up below.
        compose.waitUntilDoesNotExist(hasText(text("guestLogin")), 20_000)

        val session = compose.awaitOffMain { appRepository.signUpNewUser() }
        // Waiting for the email proves the new session reached the screen before recharge is
        // tapped again.
        compose.waitForText(session.profile.email!!)
        tap(text("recharge"))
        compose.waitForText(text("googlePlayBillingNotice"))
        // Play's client finds no store here: no pack gets a product, and the dialog says so.
        compose.waitForText(text("iapNoProducts"))
        // The billing manager is reached through the application's app graph, the same instance
        // the dialog uses.
        val billing = (compose.activity.application as ConfessionApplication).appGraph.googlePlayBillingManager
        assertTrue(billing.uiState.value.options.isEmpty())
        // If the manager holds an error message, the screen must show it as well.
        billing.uiState.value.errorMessage?.let { compose.waitForText(it) }

        // A purchase Play would report (built here): credited to the packs the dialog configured.
        val pack = compose.awaitValue(appRepository.billingPackages) { it.isNotEmpty() }.first()
        // The productId comes from resolvedGooglePlayProductId for the pack, and the token is
        // random on each run, so this purchase is credited to that pack as the assertions below
        // expect.
        val purchase = Purchase(
            """{"orderId":"GPA.0000-1","packageName":"${compose.activity.packageName}","productId":"${resolvedGooglePlayProductId(pack)}",
               "purchaseTime":${System.currentTimeMillis()},"purchaseState":0,"purchaseToken":"play-${UUID.randomUUID()}"}""",
            "signature",
        )
        // Calls the purchase listener directly with an OK result and the built purchase, as Play's
        // client would.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), mutableListOf(purchase))
        // The expected balance is the starting balance plus the pack's tokens, e.g. 100 + 60 shows
        // as 160.
        compose.waitForText(text("balanceValue", session.wallet.balance + pack.tokens))
        // The order status reads google_play:<pack id>:synced once the purchase is processed.
        compose.waitForText(text("lastOrderStatus", "google_play:${pack.id}:synced"))
    }

    @Test
    fun exportABackupThenRestoreItIntoAClearedApp() {
        openSettings()
        // The saved friend is what the backup must carry across the clear.
        compose.awaitOffMain { appRepository.saveFriend(friend("Lin")) }
        // Collects the bytes the export writes to backupUri.
        val file = ByteArrayOutputStream()
        shadowOf(compose.activity.contentResolver).registerOutputStream(backupUri, file)
        tap(text("exportBackup"))
        // The create-document request carries the suggested file name in EXTRA_TITLE.
        val title = pickDocument(Intent.ACTION_CREATE_DOCUMENT, backupUri).getStringExtra(Intent.EXTRA_TITLE)!!
        // The name must be a non-empty prefix, then -Backup-, eight digits, a dash, six digits and
        // .json.
        assertTrue(title, title.matches(Regex(".+-Backup-\\d{8}-\\d{6}\\.json")))
        waitForToast(text("backupExported"))

        // Clears everything and waits until the friends flow reports empty, so the restore starts
        // from no friends.
        compose.awaitOffMain {
            appRepository.clearAllData()
            appRepository.friendsFlow.first { it.isEmpty() }
        }
        // Feeds the exported bytes back as the content of the file to open.
        shadowOf(compose.activity.contentResolver).registerInputStream(backupUri, ByteArrayInputStream(file.toByteArray()))
        tap(text("restore"))
        pickDocument(Intent.ACTION_OPEN_DOCUMENT, backupUri)
        // Restoring asks for confirmation before it replaces any data.
        compose.waitForText(text("restoreBackupConfirm"))
        tap(text("confirm"))
        waitForToast(text("backupRestored"))
        // Exactly one friend named Lin comes back from the file.
        assertEquals(listOf("Lin"), compose.awaitValue(appRepository.friendsFlow) { it.isNotEmpty() }.map { it.name })
    }

    @Test
    fun restoringAFileThatIsNotABackupShowsTheError() {
        openSettings()
        // The chosen file holds bytes that are not a backup.
        shadowOf(compose.activity.contentResolver).registerInputStream(backupUri, ByteArrayInputStream("not a backup".toByteArray()))
        tap(text("restore"))
        pickDocument(Intent.ACTION_OPEN_DOCUMENT, backupUri)
        tap(text("confirm"))
        // With prefix = true, only the start of the toast, as long as the formatted text, is
        // compared, so the error detail after it is not checked.
        waitForToast(text("backupRestoreFailed", ""), prefix = true)
    }

    @Test
    fun clearLocalDataOnlyAfterConfirming() {
        openSettings()
        compose.awaitOffMain { appRepository.saveFriend(friend("Lin")) }
        tap(text("clearLocalData"))
        // Cancelling first: the saved friend must survive.
        tap(text("cancel"))
        compose.waitForIdle()
        // Read off the main thread; a size of one means nothing was cleared.
        assertEquals(1, compose.awaitOffMain { appRepository.friendsFlow.first() }.size)

        tap(text("clearLocalData"))
        // The second time the confirm message is awaited before confirming, so the clear only runs
        // through the dialog.
        compose.waitForText(text("confirmClearLocalDataMessage"))
        tap(text("confirm"))
        compose.awaitValue(appRepository.friendsFlow) { it.isEmpty() }
    }

    @Test
    fun aLegalLinkOpensTheBrowser() {
        openSettings()
        // The terms link sits under About.
        tap(text("about"))
        tap(text("termsOfService"))
        // The link leaves the app as an ACTION_VIEW intent with the page address as its data.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://app.example/terms/", intent.dataString)
    }

    @Test
    fun contactUsHandsTheMessageToTheMailAppOrSaysThereIsNone() {
        openSettings()
        tap(text("contactUs"))
        // Subject and body fields are found by their labels through the field helper.
        compose.field(text("emailSubject")).performTextInput("Hello")
        compose.field(text("emailBody")).performTextInput("The moments feed is lovely")
        tap(text("sendEmail"))
        // Robolectric records the started intent without resolving it, so the first send succeeds.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:developer@company.example", intent.dataString)
        assertEquals("Hello", intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("The moments feed is lovely", intent.getStringExtra(Intent.EXTRA_TEXT))
        // With no app that takes the intent, the error dialog says so.
        shadowOf(compose.activity.application).checkActivities(true)
        // With checkActivities on, Robolectric resolves the intent and finds no handler, so this
        // send takes the no-app path.
        tap(text("sendEmail"))
        compose.waitForText(text("emailAppNotAvailable"))
    }
}
