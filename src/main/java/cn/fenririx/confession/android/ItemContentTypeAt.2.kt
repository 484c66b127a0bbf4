package cn.fenririx.confession.android

class ItemContentTypeAt(
            private val contentType: Function1<Any?, Any?>,
            private val items: List<Any?>
        ) : Function1<Int, Any?> {
            /**
             * Looks up the item at this index first; out-of-range indexes throw.
             */
            override fun invoke(index: Int): Any? = contentType(items[index])
        }
