/*
 * Builds language-specific prompt text and fallback field values for generating a friend profile
 * as JSON, all from one AppLanguageOption. Every member is a computed getter, so each access
 * rebuilds its string and nothing is cached. The rule and schema getters branch only on the code
 * "zh": that code gets Chinese text and every other code gets English. The default-value getters
 * instead switch over six explicit codes and fall back to English. The rules refer to the same
 * fields and background keys that the schema lists, so an edit to one should be mirrored in the
 * other.
 */
package cn.fenririx.confession.android.data

/**
 * Equality and hashing depend on language alone, since it is the only constructor property.
 */
data class ExploreFriendGenerationLocalization(
    val language: AppLanguageOption
) {
    /**
     * Both pass-through values are read from language on every access rather than copied at
     * construction.
     */
    val promptSourceIsChinese: Boolean get() = language.promptSourceIsChinese
    val targetOutputLabel: String get() = language.outputLabel

    /**
     * Returns the Chinese rules only when the code is exactly "zh", so a "ja" or "fr" option gets
     * English instructions that still require output in its own outputLabel. trimIndent removes
     * the shared leading indentation and the blank first and last lines of the raw string. The
     * keys this text forbids (selfEvaluation, vulnerability, romanceView) are also absent from
     * personaBackgroundAttributeSchema.
     */
    val jsonOutputRules: String
        get() = if (language.code == "zh") {
            """
            输出语言硬性要求：
            - 所有用户可见的 JSON 字符串字段必须使用${language.outputLabel}。
            - 用户可见字段包括 name、profession、personality、relationship、prototype、customPrompt、backgroundAttributes 里的 title 和 value。
            - 必须输出 backgroundAttributes。它不是聊天提示词，而是用户会在“更多选项”里直接看到的角色小传材料。
            - 以创作者理解角色的角度填写 backgroundAttributes，让用户读起来像在读一名角色，而不是读设定模板。
            - 只使用当前允许的人格背景 key；不要输出 selfEvaluation、vulnerability、romanceView。
            - backgroundAttributes 的 value 必须具体：日常生活写具体生活模式，欲望写真正想要的东西，人际关系不要出现“用户/user”，重大事件写具体事件。
            - 每个 value 写 1-2 句角色小传式内容；可以少数留空，但不要复制空占位或说明文字。
            - 不要套话，不要写“他/她很重视关系、追求成长、害怕失去控制”这类可套给任何人的句子。每个 value 都必须能看出你理解的是这个角色本人。
            - sourceType 是机器字段，必须保持为 "prototype" or "manual"。
            - 只有专有名词、作品名、角色名或不可避免术语可以少量保留英文。
            - 用户可以输入任何语言，但返回的好友数据必须是${language.outputLabel}。
            """.trimIndent()
        } else {
            """
            CRITICAL ${language.outputLabel}-output rules:
            - Every user-visible JSON string value must be in ${language.outputLabel}.
            - User-visible fields include name, profession, personality, relationship, prototype, customPrompt, and backgroundAttributes title/value.
            - You must output backgroundAttributes. They are not chat prompts; users read them directly in More Options as character-bible material.
            - Fill backgroundAttributes from a creator's understanding of the character, so reading the fields feels like reading a character, not a settings template.
            - Use only currently allowed persona background keys; do not output selfEvaluation, vulnerability, or romanceView.
            - backgroundAttributes values must be concrete: dailyLife is a specific daily pattern, desires are real wants, relationships must not mention "user", and majorEvents are specific events.
            - Write each value as 1-2 sentences of character-bible material; a few uncertain values may stay empty, but do not copy placeholders or instructional text.
            - Use not stock phrasing. Do not write portable lines like "values relationships", "seeks growth", or "fears losing control"; each value must prove it belongs to this exact character.
            - The machine field sourceType must stay exactly "prototype" or "manual".
            - Small amounts of English are allowed only for proper nouns, work titles, character names, or unavoidable terms.
            - The user may type in any language, but the returned friend data must be in ${language.outputLabel}.
            """.trimIndent()
        }

    /**
     * Yields a bare "backgroundAttributes": [...] pair rather than a complete JSON object, so it
     * has to be placed inside an enclosing object. Both branches list the same 17 keys in the same
     * order with empty values, and only the titles are translated. Adding a key therefore means
     * adding it to both branches.
     */
    val personaBackgroundAttributeSchema: String
        get() = if (language.code == "zh") {
            """
            "backgroundAttributes": [
              {"key":"languageStyle","title":"语言风格","value":""},
              {"key":"values","title":"价值观","value":""},
              {"key":"profession","title":"职业","value":""},
              {"key":"caresAbout","title":"关心的事","value":""},
              {"key":"dreams","title":"梦想","value":""},
              {"key":"dailyLife","title":"日常生活","value":""},
              {"key":"desires","title":"欲望","value":""},
              {"key":"nightDreams","title":"会做的梦","value":""},
              {"key":"subconscious","title":"潜意识","value":""},
              {"key":"canDo","title":"会做的事","value":""},
              {"key":"fears","title":"恐惧的事","value":""},
              {"key":"appearanceAndPosture","title":"外貌与姿态","value":""},
              {"key":"primarySpaces","title":"主要待过的空间","value":""},
              {"key":"relationships","title":"人际关系","value":""},
              {"key":"stories","title":"会讲的故事","value":""},
              {"key":"majorEvents","title":"经历过的重大事件","value":""},
              {"key":"willNotDo","title":"不会做的事","value":""}
            ]
            """.trimIndent()
        } else {
            """
            "backgroundAttributes": [
              {"key":"languageStyle","title":"Language style","value":""},
              {"key":"values","title":"Values","value":""},
              {"key":"profession","title":"Profession","value":""},
              {"key":"caresAbout","title":"Cares about","value":""},
              {"key":"dreams","title":"Dreams","value":""},
              {"key":"dailyLife","title":"Daily life","value":""},
              {"key":"desires","title":"Desires","value":""},
              {"key":"nightDreams","title":"Dreams while sleeping","value":""},
              {"key":"subconscious","title":"Subconscious","value":""},
              {"key":"canDo","title":"Can do","value":""},
              {"key":"fears","title":"Fears","value":""},
              {"key":"appearanceAndPosture","title":"Appearance and posture","value":""},
              {"key":"primarySpaces","title":"Primary spaces","value":""},
              {"key":"relationships","title":"Relationships","value":""},
              {"key":"stories","title":"Stories they tell","value":""},
              {"key":"majorEvents","title":"Major events","value":""},
              {"key":"willNotDo","title":"Will not do","value":""}
            ]
            """.trimIndent()
        }

    /**
     * The English branch has five rules and the Chinese branch has three. Only the English branch
     * requires the parenthesised descriptor to be in outputLabel. As with the other rule getters,
     * only "zh" selects the Chinese text.
     */
    val prototypeRules: String
        get() = if (language.code == "zh") {
            """
            prototype 字段硬性要求：
            - prototype 必须以该原型/人物的名字开头。
            - 名字后面必须带括号，括号里只写来源、角色身份、职业或时代。
            - 不要把性格摘要或与用户的关系写进括号。
            """.trimIndent()
        } else {
            """
            CRITICAL prototype-field rules:
            - prototype must start with the exact canonical name of the prototype/entity.
            - After the name, add parentheses with the best identifying title only.
            - The parentheses should describe the source work, role, profession, or era.
            - The descriptor inside parentheses must be in ${language.outputLabel}, except proper nouns or work titles.
            - Do NOT put personality traits or the relationship-to-user in prototype.
            """.trimIndent()
        }

    /**
     * Covers six explicit codes, and any other code, including an unrecognised one, gets the
     * English value. Unlike the rule getters, "ja" returns Japanese text here, so the default
     * values and the prompt language can differ.
     */
    val defaultName: String
        get() = when (language.code) {
            "ar" -> "صديق مُنشأ"
            "fr" -> "Ami généré"
            "it" -> "Amico generato"
            "ja" -> "生成された友達"
            "ko" -> "생성된 친구"
            "zh" -> "生成好友"
            else -> "Generated Friend"
        }

    /**
     * Uses the same six codes as defaultName, and a code outside ar, fr, it, ja, ko and zh falls
     * back to English.
     */
    val defaultProfession: String
        get() = when (language.code) {
            "ar" -> "رفيق"
            "fr" -> "Compagnon"
            "it" -> "Compagno"
            "ja" -> "仲間"
            "ko" -> "동반자"
            "zh" -> "好友"
            else -> "Companion"
        }

    /**
     * Keeps the same code order as the other defaults, so supporting a new language means adding a
     * case to each of the four when blocks.
     */
    val defaultRelationship: String
        get() = when (language.code) {
            "ar" -> "صديق"
            "fr" -> "Ami"
            "it" -> "Amico"
            "ja" -> "友達"
            "ko" -> "친구"
            "zh" -> "朋友"
            else -> "Friend"
        }

    /**
     * Each case returns one personality sentence with its own punctuation. For example, "ko"
     * returns the Korean sentence, while "de" falls through to the English one.
     */
    val defaultPersonality: String
        get() = when (language.code) {
            "ar" -> "طبيعي، متجاوب عاطفيًا، ومتزن."
            "fr" -> "Naturel, attentif aux émotions et bien ancré."
            "it" -> "Naturale, attento alle emozioni e concreto."
            "ja" -> "自然で、感情に寄り添えて、地に足がついている。"
            "ko" -> "자연스럽고 감정에 잘 반응하며 안정적입니다."
            "zh" -> "自然、会回应情绪、有边界感。"
            else -> "Natural, emotionally responsive, and grounded."
        }
}
