package cn.fenririx.confession.android

// Maps a list index to the content type of the item at that index.
class ItemContentTypeFunction<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    /**
     * An index outside items throws; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
