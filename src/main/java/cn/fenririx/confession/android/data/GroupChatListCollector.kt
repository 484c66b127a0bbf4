/*
 * Converts each emitted group chat entity list element by element through
 * repository.groupChatFromEntity and sends the resulting list, in the same order, downstream.
 */
package cn.fenririx.confession.android.data

class GroupChatListCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<GroupChat>>,
    private val repository: ConfessionRepository
) : kotlinx.coroutines.flow.FlowCollector<List<GroupChatEntity>> {
    override suspend fun emit(value: List<GroupChatEntity>) {
        collector.emit(value.map { repository.groupChatFromEntity(it) })
    }
}
