/*
 * Decides whether to auto-start a guest session, and suppresses it during automated tests.
 */
package cn.fenririx.confession.android.data

object AuthBootstrapPolicy {
    /**
     * True if the flag equals "1" as an environment variable or system property, or if the
     * classpath mentions junit.
     */
    fun isAutomatedTestRun(): Boolean =
        System.getenv("CONFESSION_DISABLE_AUTH_BOOTSTRAP") == "1" ||
            System.getProperty("CONFESSION_DISABLE_AUTH_BOOTSTRAP") == "1" ||
            System.getProperty("java.class.path").orEmpty().contains("junit", ignoreCase = true)

    fun shouldStartGuestSession(
        hasStoredAuthToken: Boolean,
        hasAcceptedPrivacy: Boolean,
        isAutomatedTestRun: Boolean
    ): Boolean = !hasStoredAuthToken &&
        hasAcceptedPrivacy &&
        !isAutomatedTestRun
}
