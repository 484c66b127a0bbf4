/*
 * Immutable state record that changes only through copy(); omitted fields default to stress 50,
 * social need 45 and null location, project and intention.
 */
package cn.fenririx.confession.android.data

data class AgentRuntimeState(
    val stress: Int = 50,
    val socialNeed: Int = 45,
    val currentLocation: String? = null,
    val currentProject: String? = null,
    val currentIntention: String? = null
)
