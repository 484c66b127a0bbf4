/*
 * Top-level screen state combining preferences, session and billing packages; by default it is
 * bootstrapping, with a null session and an empty package list.
 */
package cn.fenririx.confession.android.ui

import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.BillingPackageInfo
import cn.fenririx.confession.android.data.SessionSnapshot

data class RootUiState(
    val isBootstrapping: Boolean = true,
    val preferences: AppPreferencesSnapshot = AppPreferencesSnapshot(),
    val session: SessionSnapshot? = null,
    val billingPackages: List<BillingPackageInfo> = emptyList(),
    val lastOrderStatus: String? = null
)
