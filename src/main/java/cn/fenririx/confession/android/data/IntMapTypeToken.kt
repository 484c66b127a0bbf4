/*
 * Holds the full generic type Map<String, Int> at runtime so Gson can deserialize into it.
 */
package cn.fenririx.confession.android.data

import com.google.gson.reflect.TypeToken

class IntMapTypeToken internal constructor() : TypeToken<Map<String, Int>>()
