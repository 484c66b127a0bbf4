/*
 * Reads a JSON file into a contract of a version number, required engines and behavior check
 * names, parsing the whole text at once and building the object in one step.
 */
package cn.fenririx.confession.android.data

import com.google.gson.JsonParser
import java.io.File
import java.io.IOException

data class SharedSocialEngineContract(
    val version: Int,
    val requiredEngines: List<SharedSocialEngineRequiredEngine>,
    val requiredBehaviorChecks: List<String>
) {
    companion object {
        @Throws(IOException::class)
        fun load(file: File): SharedSocialEngineContract {
            // A missing key or a value of the wrong type throws here or below rather than yielding
            // a default.
            val root = JsonParser.parseString(file.readText()).asJsonObject
            return SharedSocialEngineContract(
                // Unknown engine names are skipped.
                requiredEngines = root["requiredEngines"].asJsonArray.mapNotNull { value ->
                    SharedSocialEngineRequiredEngine.entries.firstOrNull { it.rawValue == value.asString }
                },
                requiredBehaviorChecks = root["requiredBehaviorChecks"].asJsonArray.map { it.asString },
                version = root["version"].asInt
            )
        }
    }
}
