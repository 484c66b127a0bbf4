/*
 * A cold flow that maps each entity list from the source into group messages through the
 * repository; each collect call starts a new collection of the source.
 */
package cn.fenririx.confession.android.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GroupMessageFlow(
    private val source: Flow<List<GroupMessageEntity>>,
    private val repository: ConfessionRepository
) : Flow<List<GroupMessage>> {
    override suspend fun collect(collector: FlowCollector<List<GroupMessage>>) {
        source.collect(GroupMessageMappingCollector(collector, repository))
    }
}
