/*
 * Acts as a submit callback that first clears input focus, then calls onSubmit.
 */
package cn.fenririx.confession.android

internal class AuthDialogSubmitAction(
        private val clearInputFocus: () -> Unit,
        private val onSubmit: () -> Unit
) : () -> Unit {
    override fun invoke() {
        clearInputFocus()
        onSubmit()
    }
}
