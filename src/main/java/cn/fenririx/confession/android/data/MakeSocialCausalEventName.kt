/*
 * Maps a causal effect to its name property, returned as a CharSequence.
 */
package cn.fenririx.confession.android.data

private object MakeSocialCausalEventName : (SocialCausalEffect) -> CharSequence {
    override fun invoke(effect: SocialCausalEffect): CharSequence {
        return effect.name
    }
}
