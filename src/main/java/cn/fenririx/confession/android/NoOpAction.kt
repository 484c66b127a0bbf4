/*
 * Singleton action whose invoke does nothing. One instance serves every use.
 */
package cn.fenririx.confession.android

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
