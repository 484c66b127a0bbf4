package cn.fenririx.confession.android.data

// ---- 生成实体草稿 ----

data class GenerateFriendDraft(
    val name: String,
    val profession: String,
    val personality: String,
    val relationship: String,
    val prototype: String? = null,
    val customPrompt: String? = null,
    val sourceType: String = "prototype",
    val personaProfileJson: String? = null
)
