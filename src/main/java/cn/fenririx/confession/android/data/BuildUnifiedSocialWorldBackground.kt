/*
 * Formats an attribute as "title: value" with no dash, compacting the value with limit 90.
 */
package cn.fenririx.confession.android.data

private object BuildUnifiedSocialWorldBackground : (PersonaBackgroundAttribute) -> CharSequence {
    override fun invoke(attribute: PersonaBackgroundAttribute): CharSequence {
        return "${attribute.title}: ${attribute.value.compactPersonaText(90)}"
    }
}
