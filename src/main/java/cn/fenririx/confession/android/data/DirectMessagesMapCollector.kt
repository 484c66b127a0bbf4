/*
 * Collector that maps each emitted list of direct-message entities to messages through the
 * repository and emits them downstream, keeping their order.
 */
package cn.fenririx.confession.android.data

import kotlinx.coroutines.flow.FlowCollector

class DirectMessagesMapCollector(
    private val downstream: FlowCollector<List<Message>>,
    private val repository: ConfessionRepository
) : FlowCollector<List<DirectMessageEntity>> {
    override suspend fun emit(value: List<DirectMessageEntity>) {
        downstream.emit(value.map { repository.messageFromEntity(it) })
    }
}
