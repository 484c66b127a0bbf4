/*
 * Records one relationship event between an actor and a target, with its channel, visibility,
 * social pressure signals, relation change and salience.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class RelationshipEpisode(
    val id: String = UUID.randomUUID().toString(),
    val pairKey: String,
    val actorId: String,
    val targetId: String,
    val channel: SocialGraphChannel,
    val eventType: SocialGraphEventType,
    val visibility: RelationshipVisibility,
    val perceivedIntent: String,
    val emotionalTone: String,
    val audiencePressure: Int,
    val reciprocitySignal: Int,
    val faceRisk: Int,
    val repairOpportunity: Int,
    val delta: SocialRelationDelta,
    val salience: Int,
    val createdAt: Long = System.currentTimeMillis()
)
