/*
 * Converts each emitted friend entity list through repository.friendFromEntity, keeping its order,
 * and passes it downstream; an empty list passes through as empty.
 */
package cn.fenririx.confession.android.data

class FriendListFlowCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<Friend>>,
    private val repository: ConfessionRepository
) : kotlinx.coroutines.flow.FlowCollector<List<FriendEntity>> {
    override suspend fun emit(value: List<FriendEntity>) {
        collector.emit(value.map { repository.friendFromEntity(it) })
    }
}
