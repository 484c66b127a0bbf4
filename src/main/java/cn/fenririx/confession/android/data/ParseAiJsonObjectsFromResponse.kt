package cn.fenririx.confession.android.data

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Every JSON object of an AI reply, in order: each top-level {...} block, and the objects inside
 * each top-level [...] block. Prose and code fences around them are skipped, and a block that does
 * not parse is passed over. Nested objects are not listed on their own.
 */
internal fun parseAiJsonObjectsFromResponse(response: String): List<JsonObject> {
    val objects = mutableListOf<JsonObject>()
    var start = 0
    while (start < response.length) {
        if (response[start] != '{' && response[start] != '[') {
            start++
            continue
        }
        // The matching close bracket; brackets inside JSON strings don't count.
        var depth = 0
        var inString = false
        var end = -1
        var index = start
        while (index < response.length && end < 0) {
            val char = response[index]
            if (inString) {
                if (char == '\\') index++ else if (char == '"') inString = false
            } else if (char == '"') {
                inString = true
            } else if (char == '{' || char == '[') {
                depth++
            } else if ((char == '}' || char == ']') && --depth == 0) {
                end = index
            }
            index++
        }
        val element = if (end < 0) null else runCatching { JsonParser.parseString(response.substring(start, end + 1)) }.getOrNull()
        when {
            element == null -> {
                start++
                continue
            }
            element.isJsonObject -> objects += element.asJsonObject
            element.isJsonArray -> element.asJsonArray.filter { it.isJsonObject }.mapTo(objects) { it.asJsonObject }
        }
        start = end + 1
    }
    return objects
}
