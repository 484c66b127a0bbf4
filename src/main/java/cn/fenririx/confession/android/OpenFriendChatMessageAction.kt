/*
 * Opens a friend's chat at one message. The friend id is fixed at construction and the message id
 * arrives per call.
 */
package cn.fenririx.confession.android

import android.net.Uri

import androidx.navigation.NavHostController

internal class OpenFriendChatMessageAction(
    private val navController: NavHostController,
    private val friendId: String,
) : (String) -> Unit {

    override fun invoke(messageId: String) {
        // Encoding keeps characters such as &, ? or spaces in the id from breaking the query
        // string.
        val messageQuery = Uri.encode(messageId)
        navController.navigate("friendChat/$friendId?messageId=$messageQuery")
    }
}
