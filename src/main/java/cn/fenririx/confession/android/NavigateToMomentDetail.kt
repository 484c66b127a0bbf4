/*
 * A callback that takes a moment id and navigates to "momentDetail/<id>", with the id inserted as
 * given.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class NavigateToMomentDetail(
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(momentId: String) {
        navController.navigate("momentDetail/$momentId")
    }
}
