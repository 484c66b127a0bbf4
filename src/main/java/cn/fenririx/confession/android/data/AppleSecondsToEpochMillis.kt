package cn.fenririx.confession.android.data

import kotlin.math.roundToLong

/**
 * Apple reference-date seconds count from 2001-01-01T00:00:00Z, 978307200 seconds after the Unix
 * epoch; fractions of a second are kept to the nearest millisecond.
 */
internal fun appleSecondsToEpochMillis(seconds: Double): Long = ((seconds + 978_307_200.0) * 1000.0).roundToLong()
