/*
 * A general back callback that pops the top navigation back stack entry.
 */
package cn.fenririx.confession.android

import androidx.navigation.NavHostController

class PopBackFromScreen(private val navController: NavHostController) : () -> Unit { override fun invoke() { navController.popBackStack() } }
