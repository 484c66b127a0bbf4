/*
 * Flow that collects the entity source anew on each collect call. It wraps the collector so every
 * emitted list arrives as messages.
 */
package cn.fenririx.confession.android.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DirectMessagesMapFlow(
    private val source: Flow<List<DirectMessageEntity>>,
    private val repository: ConfessionRepository
) : Flow<List<Message>> {
    override suspend fun collect(collector: FlowCollector<List<Message>>) {
        source.collect(DirectMessagesMapCollector(collector, repository))
    }
}
