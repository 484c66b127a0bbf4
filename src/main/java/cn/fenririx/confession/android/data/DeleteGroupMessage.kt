/*
 * Removes the group message matching the group and message ids through the DAO.
 */
package cn.fenririx.confession.android.data

internal suspend fun ConfessionRepository.deleteGroupMessage(groupId: String, messageId: String) {
    dao.deleteGroupMessage(groupId, messageId)
}
