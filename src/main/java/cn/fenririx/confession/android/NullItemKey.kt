/*
 * Shared function object that ignores its argument and always returns null.
 */
package cn.fenririx.confession.android

object NullItemKey : (Any?) -> Any? {
        override fun invoke(it: Any?): Any? = null
    }
