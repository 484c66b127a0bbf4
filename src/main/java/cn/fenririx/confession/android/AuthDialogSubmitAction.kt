package cn.fenririx.confession.android

private class AuthDialogSubmitAction(
        private val clearInputFocus: () -> Unit,
        private val onSubmit: () -> Unit
) : () -> Unit {
    /**
     * Input focus is cleared first, before onSubmit runs.
     */
    override fun invoke() {
        clearInputFocus()
        onSubmit()
    }
}
