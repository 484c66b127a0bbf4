/*
 * Content-type function that maps every item to null, ignoring its argument.
 */
package cn.fenririx.confession.android

class DefaultContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(it: Any?): Nothing? = null
}
