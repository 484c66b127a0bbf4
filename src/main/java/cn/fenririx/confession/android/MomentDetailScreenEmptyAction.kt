/*
 * Provides a shared callback that does nothing, for places that require a handler.
 */
package cn.fenririx.confession.android

internal object MomentDetailScreenEmptyAction : Function0<Unit> {
    override fun invoke() {}
}
