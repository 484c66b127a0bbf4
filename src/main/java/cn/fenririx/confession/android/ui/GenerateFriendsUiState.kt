/*
 * Holds the friend drafts and a flag marking that generation is running.
 */
package cn.fenririx.confession.android.ui

import cn.fenririx.confession.android.data.GenerateFriendDraft

data class GenerateFriendsUiState(
    val drafts: List<GenerateFriendDraft> = emptyList(),
    val isGenerating: Boolean = false,
)
