/*
 * Function object that applies removeDeletedFriendRuntime to each given runtime, always passing
 * the stored trimmed value.
 */
package cn.fenririx.confession.android.data

internal class RemoveDeletedFriendRuntime(
    private val trimmed: String
) : (RuntimeMetadata) -> RuntimeMetadata {
    override fun invoke(runtime: RuntimeMetadata): RuntimeMetadata = removeDeletedFriendRuntime(runtime, trimmed)
}
