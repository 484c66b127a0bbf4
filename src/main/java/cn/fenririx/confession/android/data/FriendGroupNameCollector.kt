/*
 * Forwards only the names of each emitted group entity list to the wrapped collector, keeping
 * their order.
 */
package cn.fenririx.confession.android.data

class FriendGroupNameCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<String>>
) : kotlinx.coroutines.flow.FlowCollector<List<FriendGroupEntity>> {
    override suspend fun emit(value: List<FriendGroupEntity>) {
        collector.emit(value.map { it.name })
    }
}
