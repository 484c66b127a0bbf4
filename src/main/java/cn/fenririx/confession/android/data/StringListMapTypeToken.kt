/*
 * Holds the full generic type Map<String, List<String>> at runtime so Gson can deserialize into
 * it.
 */
package cn.fenririx.confession.android.data

import com.google.gson.reflect.TypeToken

class StringListMapTypeToken internal constructor() : TypeToken<Map<String, List<String>>>()
