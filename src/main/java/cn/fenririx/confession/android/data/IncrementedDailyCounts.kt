package cn.fenririx.confession.android.data

import java.time.Instant
import java.time.ZoneId

/**
 * The per-friend counts for today with one more for friendId, read the way the selectors read them:
 * counts tracked on another calendar day (device zone) start over. Store nowMillis as the new track
 * date with the result.
 */
internal fun incrementedDailyCounts(counts: Map<String, Int>, trackDateMillis: Long?, friendId: String, nowMillis: Long): Map<String, Int> {
    val zone = ZoneId.systemDefault()
    val today = Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate()
    val trackDate = trackDateMillis?.let { Instant.ofEpochMilli(it).atZone(zone).toLocalDate() }
    val current = if (trackDate == today) counts else emptyMap()
    return current + (friendId to (current[friendId] ?: 0) + 1)
}
