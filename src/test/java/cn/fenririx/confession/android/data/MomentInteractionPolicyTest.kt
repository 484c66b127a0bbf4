/*
 * Pins MomentInteractionPolicy.maximumDirectCommenters for friend counts 0, 1, 2, 5 and 10.
 */
package cn.fenririx.confession.android.data

import org.junit.Assert.assertEquals
import org.junit.Test

class MomentInteractionPolicyTest {
    @Test
    fun directCommentersAreCappedAtFortyFivePercentAndFour() {
        // Ten friends give 45% of ten, 4.5, which the cap of four cuts down.
        assertEquals(listOf(0, 1, 1, 3, 4), listOf(0, 1, 2, 5, 10).map(MomentInteractionPolicy::maximumDirectCommenters))
    }
}
