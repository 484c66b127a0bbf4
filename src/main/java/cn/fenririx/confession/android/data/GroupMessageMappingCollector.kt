/*
 * Converts each emitted entity list element by element through the repository and passes the
 * resulting list downstream in the same order.
 */
package cn.fenririx.confession.android.data

import kotlinx.coroutines.flow.FlowCollector

internal class GroupMessageMappingCollector(
    private val collector: FlowCollector<List<GroupMessage>>,
    private val repository: ConfessionRepository
) : FlowCollector<List<GroupMessageEntity>> {
    override suspend fun emit(value: List<GroupMessageEntity>) {
        collector.emit(value.map { repository.groupMessageFromEntity(it) })
    }
}
