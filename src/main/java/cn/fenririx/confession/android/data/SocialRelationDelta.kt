/*
 * Nine integer relationship changes, each defaulting to zero, so a delta names only the dimensions
 * that moved.
 */
package cn.fenririx.confession.android.data

data class SocialRelationDelta(
    val familiarity: Int = 0,
    val warmth: Int = 0,
    val trust: Int = 0,
    val tension: Int = 0,
    val rivalry: Int = 0,
    val attraction: Int = 0,
    val reciprocity: Int = 0,
    val statusPressure: Int = 0,
    val disclosureDepth: Int = 0,
)
