/*
 * Turns a flow of moment entity lists into moment lists; each collect subscribes to the source
 * anew through MomentListCollector.
 */
package cn.fenririx.confession.android.data

class MomentListFlow(
    private val source: kotlinx.coroutines.flow.Flow<List<MomentEntity>>,
    private val repository: ConfessionRepository
) : kotlinx.coroutines.flow.Flow<List<Moment>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<Moment>>) {
        source.collect(MomentListCollector(collector, repository))
    }
}
