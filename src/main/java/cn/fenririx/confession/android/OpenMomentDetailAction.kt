/*
 * Takes the moment id per call rather than at construction, so one instance can open any moment.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

internal class OpenMomentDetailAction(
    private val navController: NavHostController,
) : (String) -> Unit {

    override fun invoke(momentId: String) {
        navController.navigate("momentDetail/$momentId")
    }
}
