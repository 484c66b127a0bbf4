/*
 * Removes the direct message matching the friend and message ids through the DAO.
 */
package cn.fenririx.confession.android.data

internal suspend fun ConfessionRepository.deleteDirectMessage(friendId: String, messageId: String) {
    dao.deleteDirectMessage(friendId, messageId)
}
