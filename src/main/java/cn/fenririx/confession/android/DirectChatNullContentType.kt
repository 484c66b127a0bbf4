package cn.fenririx.confession.android

// Every message item shares the same (null) content type.
@Suppress("UNUSED_PARAMETER")
private object DirectChatNullContentType : (Any?) -> Nothing? {
    /**
     * A null type for every item puts all messages in one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
