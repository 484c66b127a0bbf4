package cn.fenririx.confession.android.data

import com.google.gson.JsonObject

/**
 * The friend objects of a batch reply: the items of the array, or those of a "friends" array when
 * the model wrapped them in an object.
 */
internal fun generatedFriendObjectsFromResponse(response: String): List<JsonObject> =
    parseAiJsonObjectsFromResponse(response).flatMap { item ->
        item.get("friends")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.asJsonObjectOrNull() }
            ?: listOf(item)
    }
