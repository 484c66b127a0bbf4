package cn.fenririx.confession.android.data

/**
 * Output rules for a batch of friend previews: the language of the visible fields and the keys of
 * each array item, with an example item. Previews carry no backgroundAttributes, which keeps a
 * batch small; normalizeGeneratedFriendDraft fills them blank.
 */
internal fun generatedFriendPreviewJsonOutputRules(languageOutput: ExploreFriendGenerationLocalization): String =
    if (languageOutput.language.code == "zh") {
        """
        输出规则：
        - 所有用户可见的字段（name、profession、personality、relationship、prototype、customPrompt）必须使用${languageOutput.targetOutputLabel}。
        - personality 是一句紧凑、有画面感的摘要；customPrompt 是一句简短的聊天设定。
        - sourceType 是机器字段，必须保持为 "prototype"。
        - 预览不要输出 backgroundAttributes。
        数组里的每一项只能包含这些字段：
        [
          {"name": "...", "profession": "...", "personality": "...", "relationship": "...", "prototype": "...", "customPrompt": "...", "sourceType": "prototype"}
        ]
        """.trimIndent()
    } else {
        """
        Output rules:
        - Every user-visible field (name, profession, personality, relationship, prototype, customPrompt) must be in ${languageOutput.targetOutputLabel}.
        - personality is one compact, vivid summary; customPrompt is one short chat note.
        - The machine field sourceType must stay exactly "prototype".
        - Do not output backgroundAttributes in a preview.
        Each array item has exactly these keys:
        [
          {"name": "...", "profession": "...", "personality": "...", "relationship": "...", "prototype": "...", "customPrompt": "...", "sourceType": "prototype"}
        ]
        """.trimIndent()
    }
