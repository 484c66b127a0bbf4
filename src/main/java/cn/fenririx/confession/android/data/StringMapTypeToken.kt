/*
 * Holds the full generic type Map<String, String> at runtime so Gson can deserialize into it.
 */
package cn.fenririx.confession.android.data

import com.google.gson.reflect.TypeToken

class StringMapTypeToken internal constructor() : TypeToken<Map<String, String>>()
