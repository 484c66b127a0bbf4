/*
 * Each collect starts a new collection of the source, and each list of group entities is emitted
 * as a list of names through FriendGroupNameCollector.
 */
package cn.fenririx.confession.android.data

class FriendGroupNameFlow(
    private val source: kotlinx.coroutines.flow.Flow<List<FriendGroupEntity>>
) : kotlinx.coroutines.flow.Flow<List<String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<String>>) {
        source.collect(FriendGroupNameCollector(collector))
    }
}
