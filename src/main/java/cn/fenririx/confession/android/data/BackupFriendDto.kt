/*
 * Holds one friend entry of a backup. Only id and name are required; every other field is nullable
 * with a null default, so a record lacking those values can still be built.
 */
package cn.fenririx.confession.android.data

import com.google.gson.JsonElement

/**
 * personaProfile and cloneProfile stay raw JsonElement trees, so their nested contents are kept
 * without a typed model.
 */
data class BackupFriendDto(
    val id: String,
    val name: String,
    val avatar: String? = null,
    val gender: String? = null,
    val profession: String? = null,
    val personality: String? = null,
    val relationship: String? = null,
    val prototype: String? = null,
    val customPrompt: String? = null,
    val voiceIdentifier: String? = null,
    val initialIntimacy: Int? = null,
    val group: String? = null,
    val isPinned: Boolean? = null,
    val isMuted: Boolean? = null,
    val createdAt: Double? = null,
    val dynamicPersonality: String? = null,
    val dynamicCustomPrompt: String? = null,
    val dynamicStoryline: String? = null,
    val lastPersonalityUpdate: Double? = null,
    val personaProfile: JsonElement? = null,
    val cloneProfile: JsonElement? = null,
    val sourceType: String? = null
)
