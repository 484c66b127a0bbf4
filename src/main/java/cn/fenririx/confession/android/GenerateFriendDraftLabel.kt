package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.GenerateFriendDraft

// Item key for the list of generated friend drafts.
internal val GenerateFriendDraftKey = { draft: GenerateFriendDraft ->
    "${draft.name}-${draft.profession}-${draft.relationship}"
}
