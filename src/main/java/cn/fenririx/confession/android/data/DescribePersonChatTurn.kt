/*
 * Pairs a role string with the message content of one chat exchange.
 */
package cn.fenririx.confession.android.data

data class DescribePersonChatTurn(
    val role: String,
    val content: String,
)
