package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.PersonaBackgroundAttribute
import cn.fenririx.confession.android.data.normalizePersonaBackgroundAttributes

/**
 * The editor's attributes with the generated ones merged in: a value the user already wrote stays,
 * a blank one takes the generated value of the same key, and generated keys the editor lacks are
 * appended in their order.
 */
internal fun mergePersonaBackgroundAttributes(
    baseAttributes: List<PersonaBackgroundAttribute>,
    generatedAttributes: List<PersonaBackgroundAttribute>,
    languageCode: String
): List<PersonaBackgroundAttribute> {
    val generatedByKey = generatedAttributes.associateBy { it.key }
    val merged = baseAttributes.map { attribute ->
        val generatedValue = generatedByKey[attribute.key]?.value.orEmpty()
        if (attribute.value.isBlank() && generatedValue.isNotBlank()) attribute.copy(value = generatedValue) else attribute
    }
    // Normalizing keeps the first entry of each key, so the merged editor entries win.
    return (merged + generatedAttributes).normalizePersonaBackgroundAttributes(emptyList(), languageCode)
}
