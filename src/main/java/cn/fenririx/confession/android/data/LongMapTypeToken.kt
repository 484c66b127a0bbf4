/*
 * Holds the full generic type Map<String, Long> at runtime so Gson can deserialize into it.
 */
package cn.fenririx.confession.android.data

import com.google.gson.reflect.TypeToken

class LongMapTypeToken internal constructor() : TypeToken<Map<String, Long>>()
