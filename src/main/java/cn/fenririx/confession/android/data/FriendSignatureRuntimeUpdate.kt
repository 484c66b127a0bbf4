/*
 * Copies the runtime metadata, adding or overwriting the signature under the key
 * "friend_signature_" plus the friend id; for example, id 7 gives "friend_signature_7".
 */
package cn.fenririx.confession.android.data

internal class FriendSignatureRuntimeUpdate(
    private val friendId: String,
    private val normalized: String
) : (RuntimeMetadata) -> RuntimeMetadata {
    override fun invoke(runtime: RuntimeMetadata): RuntimeMetadata {
        return runtime.copy(signatures = runtime.signatures + ("friend_signature_$friendId" to normalized))
    }
}
