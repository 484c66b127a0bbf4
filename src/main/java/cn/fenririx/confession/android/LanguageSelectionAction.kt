/*
 * Binds one language option to a selection callback and passes that option's code when invoked.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.AppLanguageOption

internal class LanguageSelectionAction(
    private val onSelect: (String) -> Unit,
    private val language: AppLanguageOption
) : () -> Unit {

    override fun invoke() {
        onSelect(language.code)
    }
}
