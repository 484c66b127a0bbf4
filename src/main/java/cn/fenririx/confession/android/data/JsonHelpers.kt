package cn.fenririx.confession.android.data

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * JSON null, arrays and objects give null, as does a value that does not convert.
 */
fun JsonElement.asStringOrNull(): String? =
    if (isJsonPrimitive) asString else null

fun JsonElement.asIntOrNull(): Int? =
    if (isJsonPrimitive) runCatching { asInt }.getOrNull() else null

fun JsonElement.asLongOrNull(): Long? =
    if (isJsonPrimitive) runCatching { asLong }.getOrNull() else null

fun JsonElement.asBooleanOrNull(): Boolean? =
    if (isJsonPrimitive && asJsonPrimitive.isBoolean) asBoolean else null

fun JsonElement.asJsonObjectOrNull(): JsonObject? =
    if (isJsonObject) asJsonObject else null

/**
 * Returns null for malformed JSON and for JSON whose top level is not an object.
 */
fun String.parseJsonObjectOrNull(): JsonObject? =
    runCatching { JsonParser.parseString(this) }.getOrNull()?.asJsonObjectOrNull()

/**
 * Reads the body's "error", then "message"; a blank or missing text falls back to a message with
 * the HTTP code.
 */
fun String.parseApiErrorMessage(code: Int): String {
    val json = parseJsonObjectOrNull()
    return json?.get("error")?.asStringOrNull()?.takeIf { it.isNotBlank() }
        ?: json?.get("message")?.asStringOrNull()?.takeIf { it.isNotBlank() }
        ?: "Request failed: HTTP $code"
}
