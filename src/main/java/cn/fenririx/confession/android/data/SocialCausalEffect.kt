/*
 * Eight areas a social effect can reach, persona background through visible output.
 */
package cn.fenririx.confession.android.data

enum class SocialCausalEffect {
    PersonaBackground,
    RuntimeState,
    MindState,
    LifeAgenda,
    Diary,
    SocialWorld,
    Relationship,
    VisibleOutput
}
