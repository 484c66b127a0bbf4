/*
 * Runs two repository paths that leave the app through Android system interfaces: a backup written
 * to and read back from a user-picked document, and a Google Play purchase credited to the wallet.
 * Robolectric's shadow content resolver stands behind the document URI, and the Play callback is
 * driven with a purchase the test builds itself.
 */
package cn.fenririx.confession.android.data

import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class RepositoryBackupBillingTest {
    @Test
    fun backupExportThenImportRestoresTheSameFriendsAndMessages() = runBlocking {
        repository.signUpNewUser()
        val lin = friend("Lin")
        repository.saveFriend(lin)
        repository.sendDirectMessage(lin.id, "Shall we bake bread on Sunday?", null)
        val friends = repository.friendsFlow.first()
        // Waits until the reply is stored too, so the snapshot compared after import includes it.
        val messages = awaitFirst(repository.directMessagesFlow(lin.id)) { it.size >= 2 }

        // The document the user picks, as the system file picker hands it over.
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Abackup.json")
        val file = ByteArrayOutputStream()
        // The shadow resolver hands this in-memory stream to whatever opens the URI for writing.
        shadowOf(app.contentResolver).registerOutputStream(uri, file)
        repository.exportBackup(app.contentResolver, uri)
        // Waiting for an empty friend list ensures the import, not leftover data, produces the
        // equality below.
        repository.clearAllData()
        awaitFirst(repository.friendsFlow) { it.isEmpty() }
        // The exported bytes are served back as the document's content.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(file.toByteArray()))
        repository.importBackup(app.contentResolver, uri)

        assertEquals(friends, repository.friendsFlow.first())
        assertEquals(messages, repository.directMessagesFlow(lin.id).first())
    }

    @Test
    fun aPlayPurchaseIsCreditedToTheSessionWallet() = runBlocking {
        val session = repository.signUpNewUser()
        // The Play billing manager comes from the app's object graph.
        val billing = app.appGraph.googlePlayBillingManager
        // Packages load asynchronously, so the test waits until there are any before configuring
        // billing with them.
        val packages = awaitFirst(repository.billingPackages) { it.isNotEmpty() }
        billing.configurePackages(packages)
        // The pack must exist, since first throws if no pack has 1,000,000 tokens.
        val pack = packages.first { it.tokens == 1_000_000L }
        // Only a test builds a paid purchase; Play's own client stays unpaid here.
        val purchase = Purchase(
            """{"orderId":"GPA.0000-1","packageName":"${app.packageName}","productId":"${pack.googlePlayProductId}",
               "purchaseTime":${System.currentTimeMillis()},"purchaseState":0,"purchaseToken":"play-${UUID.randomUUID()}"}""",
            "signature",
        )
        // Delivered as Play would call back after a successful purchase flow.
        billing.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(purchase),
        )
        // Crediting happens after the callback returns, so the test waits until the balance has
        // risen by exactly the pack's tokens.
        awaitOnMain { repository.sessionState.value?.wallet?.balance == session.wallet.balance + 1_000_000 }
        // The status string is the store, the pack id and the sync state joined by colons.
        assertEquals("google_play:${pack.id}:synced", repository.lastOrderStatus.value)
    }
}
