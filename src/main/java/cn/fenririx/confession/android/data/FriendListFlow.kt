/*
 * Turns a flow of friend entity lists into friend lists: each collect subscribes to the source and
 * converts every emission through the repository.
 */
package cn.fenririx.confession.android.data

class FriendListFlow(
    private val source: kotlinx.coroutines.flow.Flow<List<FriendEntity>>,
    private val repository: ConfessionRepository
) : kotlinx.coroutines.flow.Flow<List<Friend>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<Friend>>) {
        source.collect(FriendListFlowCollector(collector, repository))
    }
}
