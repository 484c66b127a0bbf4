/*
 * Supplies a fixed default language code as a no-argument function object.
 */
package cn.fenririx.confession.android

private object AppLanguageCodeDefault : () -> String {

    override fun invoke(): String = "zh"
}
