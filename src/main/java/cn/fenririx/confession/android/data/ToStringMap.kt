package cn.fenririx.confession.android.data

import com.google.gson.JsonObject

/**
 * Strings as they are, other primitives as their text, arrays and objects as JSON text (so
 * "backgroundAttributes" stays decodable); JSON null entries are left out.
 */
internal fun JsonObject.toStringMap(): Map<String, String> =
    entrySet()
        .filterNot { it.value.isJsonNull }
        .associate { (key, value) -> key to if (value.isJsonPrimitive) value.asString else value.toString() }
