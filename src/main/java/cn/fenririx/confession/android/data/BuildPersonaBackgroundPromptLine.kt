/*
 * Formats an attribute as a dash-prefixed "title: value" line, compacting the value with limit
 * 180.
 */
package cn.fenririx.confession.android.data

private object BuildPersonaBackgroundPromptLine : (PersonaBackgroundAttribute) -> CharSequence {
    override fun invoke(attribute: PersonaBackgroundAttribute): CharSequence {
        return "- ${attribute.title}: ${attribute.value.compactPersonaText(180)}"
    }
}
