/*
 * Function object that applies removeDeletedGroupChatRuntime to each given runtime, always passing
 * the stored trimmed value.
 */
package cn.fenririx.confession.android.data

internal class RemoveDeletedGroupChatRuntime(
    private val trimmed: String
) : (RuntimeMetadata) -> RuntimeMetadata {
    override fun invoke(runtime: RuntimeMetadata): RuntimeMetadata = removeDeletedGroupChatRuntime(runtime, trimmed)
}
