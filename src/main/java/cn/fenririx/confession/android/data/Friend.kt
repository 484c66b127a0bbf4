/*
 * Holds one friend's profile, chat settings and read state as an immutable value, and only name
 * lacks a default. Defaults for id and createdAt are evaluated at each construction, so every
 * instance built without them gets a fresh random UUID string and the current system time in
 * milliseconds.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

data class Friend(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val avatar: ByteArray? = null,
    val gender: Gender = Gender.Unspecified,
    val profession: String = "",
    val personality: String = "",
    val relationship: String = "",
    val prototype: String? = null,
    val customPrompt: String? = null,
    val voiceIdentifier: String? = null,
    val initialIntimacy: Int = 0,
    val group: String? = null,
    val isPinned: Boolean = false,
    val isMuted: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val dynamicPersonality: String? = null,
    val dynamicCustomPrompt: String? = null,
    val dynamicStoryline: String? = null,
    val lastPersonalityUpdate: Long? = null,
    val personaProfileJson: String? = null,
    val cloneProfileJson: String? = null,
    val sourceType: String? = null,
    val chatBackground: ByteArray? = null,
    val lastReadMessageAt: Long? = null
) {
    /**
     * A null, empty or whitespace-only group falls back to "Ungrouped".
     */
    val displayGroup: String
        get() = group?.takeIf { it.isNotBlank() } ?: "Ungrouped"
}
