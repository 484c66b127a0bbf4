/*
 * Turns a flow of group chat entity lists into group chat lists; each collect subscribes to the
 * source anew through GroupChatListCollector.
 */
package cn.fenririx.confession.android.data

class GroupChatListFlow(
    private val source: kotlinx.coroutines.flow.Flow<List<GroupChatEntity>>,
    private val repository: ConfessionRepository
) : kotlinx.coroutines.flow.Flow<List<GroupChat>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<GroupChat>>) {
        source.collect(GroupChatListCollector(collector, repository))
    }
}
