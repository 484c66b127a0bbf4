/*
 * Forwards each typed value to updateAuthFields as password alone; as a plain class, instances
 * compare by identity.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.ui.RootViewModel

internal class UpdateAuthSecondFieldAction(
    private val rootViewModel: RootViewModel,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        rootViewModel.updateAuthFields(password = value)
    }
}
