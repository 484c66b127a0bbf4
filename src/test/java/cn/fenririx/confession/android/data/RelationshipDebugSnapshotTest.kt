/*
 * Checks buildSocialRelationshipDebugSnapshot's sections: which are shown, how their items are
 * sorted and titled, which pair keys are offered, and how filtering by one friend narrows every
 * section.
 */
package cn.fenririx.confession.android.data

import org.junit.Assert.assertEquals
import org.junit.Test

class RelationshipDebugSnapshotTest {
    @Test
    fun anEmptyRuntimeShowsOnlyTheNormalizedCadenceTuning() {
        // The 100-hour global cooldown is shown as 48h after normalization.
        val runtime = RuntimeMetadata(socialCadenceTuningProfile = SocialCadenceTuningProfile.Balanced.copy(globalCandidateCooldownHours = 100))
        val snapshot = buildSocialRelationshipDebugSnapshot(emptyList(), emptyList(), runtime, "en")
        // With no friends, axes or decisions, only the cadence tuning section remains.
        assertEquals(1, snapshot.sections.size)
        assertEquals("global 48h | pair 12h | repair 8h", snapshot.sections.single().items.single().subtitle)
    }

    @Test
    fun itemsAreSortedNamedAndFilterableByFriend() {
        val ava = Friend(id = "a", name = "ava")
        val bob = Friend(id = "b", name = "Bob")
        // Axes for pair "b|x" name a friend id not in the list; the two decisions differ in scope
        // and creation time.
        val runtime = RuntimeMetadata(
            socialRelationAxes = mapOf("b|x" to SocialRelationAxes(), "a|b" to SocialRelationAxes()),
            socialNormDecisions = listOf(
                SocialNormDecision(decision = SocialNormDecisionKind.Suppressed, scope = SocialNormScope.Pair, actorId = "b", targetId = "a", reasonZh = "", reasonEn = "", createdAtMillis = 1),
                SocialNormDecision(decision = SocialNormDecisionKind.Allowed, scope = SocialNormScope.Global, reasonZh = "", reasonEn = "", createdAtMillis = 2)
            )
        )
        // Friends are passed Bob first, so the sorted order in the snapshot is the snapshot's own.
        val snapshot = buildSocialRelationshipDebugSnapshot(listOf(bob, ava), emptyList(), runtime, "en")
        // Friends, axes, norm decisions and the tuning section; empty sections are left out.
        assertEquals(4, snapshot.sections.size)
        // Names sort ignoring case, so "ava" precedes "Bob"; an unknown id shows as "unknown"; the
        // Global decision is listed before the pair decision created earlier, which is titled
        // actor → target.
        assertEquals(
            listOf(listOf("ava", "Bob"), listOf("ava / Bob", "Bob / unknown"), listOf("Global", "Bob → ava")),
            snapshot.sections.take(3).map { section -> section.items.map { it.title } }
        )
        // Pair keys come out sorted, including the one with an unknown friend.
        assertEquals(listOf("a|b", "b|x"), snapshot.availablePairKeys)
        // Filtering by "a" keeps only items that involve that friend in each section.
        assertEquals(
            listOf(listOf("ava"), listOf("ava / Bob"), listOf("Bob → ava")),
            snapshot.filtered(friendId = "a").sections.map { section -> section.items.map { it.title } }
        )
    }
}
