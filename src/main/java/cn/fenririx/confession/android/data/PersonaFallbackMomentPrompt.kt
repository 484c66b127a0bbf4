/*
 * Bundles the system prompt and user prompt texts for a fallback moment.
 */
package cn.fenririx.confession.android.data

data class PersonaFallbackMomentPrompt(
    val systemPrompt: String,
    val userPrompt: String
)
