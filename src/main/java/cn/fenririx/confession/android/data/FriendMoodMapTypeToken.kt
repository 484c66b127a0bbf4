/*
 * Holds the full generic type Map<String, FriendMood> at runtime so Gson can deserialize into it.
 */
package cn.fenririx.confession.android.data

import com.google.gson.reflect.TypeToken

class FriendMoodMapTypeToken internal constructor() : TypeToken<Map<String, FriendMood>>()
