package cn.fenririx.confession.android.data

/**
 * The inverse of appleSecondsToEpochMillis: epoch millis as seconds since 2001-01-01T00:00:00Z.
 */
internal fun epochMillisToAppleSeconds(millis: Long): Double = millis / 1000.0 - 978_307_200.0
