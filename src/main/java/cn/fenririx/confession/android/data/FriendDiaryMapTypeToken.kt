/*
 * Holds the full generic type Map<String, FriendDiary> at runtime so Gson can deserialize into it.
 */
package cn.fenririx.confession.android.data

import com.google.gson.reflect.TypeToken

class FriendDiaryMapTypeToken internal constructor() : TypeToken<Map<String, FriendDiary>>()
