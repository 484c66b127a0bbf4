/*
 * Converts each emitted moment entity list through repository.momentFromEntity, keeping its order,
 * and sends the result downstream; an empty list passes through as empty.
 */
package cn.fenririx.confession.android.data

class MomentListCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<Moment>>,
    private val repository: ConfessionRepository
) : kotlinx.coroutines.flow.FlowCollector<List<MomentEntity>> {
    override suspend fun emit(value: List<MomentEntity>) {
        collector.emit(value.map { repository.momentFromEntity(it) })
    }
}
