package cn.fenririx.confession.android

// Maps a list index to the key of the item at that index.
class ItemKeyFunction<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    /**
     * Compose lazy lists require unique keys; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
