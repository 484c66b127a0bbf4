/*
 * Holds one catalog entry: an id and title with its system prompt and user prompt shape.
 */
package cn.fenririx.confession.android

internal data class AiPromptCatalogEntry(
    val id: String,
    val title: String,
    val systemPrompt: String,
    val userPromptShape: String
)
