package cn.fenririx.confession.android

class ItemKeyAt(
            private val key: Function1<Any?, Any?>,
            private val items: List<Any?>
        ) : Function1<Int, Any?> {
            /**
             * The index must lie within items, or the list access throws.
             */
            override fun invoke(index: Int): Any? = key(items[index])
        }
