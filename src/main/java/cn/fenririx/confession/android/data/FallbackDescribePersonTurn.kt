/*
 * Builds a describe-person question without the model. The turn number is clamped to 1..7, and a
 * local builder derives the id, the option ids, the placeholder and the skip and ready flags from
 * that index. One of two parallel tables, Chinese or English, supplies the question, helper text,
 * answer mode and option titles.
 */
package cn.fenririx.confession.android.data

/**
 * The locally built question for turns 1 to 7 of the describe-person flow, one dimension per turn
 * (identity, temperament, interaction, distance, boundaries, life scene, one detail). Only "zh"
 * gets Chinese text; every other language gets English. Turns 5 to 7 may be skipped, and turn 7 is
 * ready to generate.
 */
internal fun fallbackDescribePersonTurn(turnNumber: Int, appLanguage: String): DescribePersonTurn {
    val isZh = normalizeAppLanguageCode(appLanguage) == "zh"
    // Out-of-range turns reuse the nearest end: 0 gives turn 1, and 9 gives turn 7, the text-only
    // question, with id "describe-turn-7" and both flags true.
    val turnIndex = turnNumber.coerceIn(1, 7)

    // Option ids follow position, "opt-1" to "opt-4", the same form describePersonTurnFromJson
    // assigns to options the model sends without an id. The text turn passes no titles and so gets
    // an empty option list.
    fun turn(question: String, helperText: String, answerMode: DescribePersonAnswerMode, vararg titles: String) =
        DescribePersonTurn(
            id = "describe-turn-$turnIndex",
            question = question,
            helperText = helperText,
            answerMode = answerMode,
            options = titles.mapIndexed { index, title -> DescribePersonOption(id = "opt-${index + 1}", title = title) },
            textPlaceholder = when {
                // Text mode is checked before language, so the text turn asks for a detail while
                // choice turns invite a free answer beside their options.
                answerMode == DescribePersonAnswerMode.Text && isZh -> "写下你想到的细节…"
                answerMode == DescribePersonAnswerMode.Text -> "Write the detail you have in mind…"
                isZh -> "或者写下你自己的答案…"
                else -> "Or write your own answer…"
            },
            canSkip = turnIndex >= 5,
            isReadyToGenerate = turnIndex >= 7,
        )

    val single = DescribePersonAnswerMode.SingleChoice
    val multiple = DescribePersonAnswerMode.MultipleChoice
    // Both tables must stay in step. Turns 2 and 5 are multiple choice, turn 7 is text and the
    // rest are single choice, and each choice turn has four options.
    return if (isZh) {
        when (turnIndex) {
            1 -> turn("第一眼看去，Ta 对你来说是谁？", "选最接近的感觉，也可以直接写下你的想法。", single, "生活里的老朋友", "看得更远的引路人", "我喜欢的故事里的角色", "一个全新的人")
            2 -> turn("Ta 身上是什么样的气质？", "可以多选。", multiple, "温暖柔软", "安静克制", "机灵爱玩", "犀利坦率")
            3 -> turn("Ta 通常怎么和你说话？", "想想你们聊天时的样子。", single, "先听你说，再轻声回应", "爱开玩笑、会逗你", "直接给建议", "用问题让你想清楚")
            4 -> turn("你们之间的距离感是怎样的？", "关系可以慢慢变化，这里选一个起点。", single, "像家人一样", "亲密好友", "友好但有分寸", "慢慢靠近")
            5 -> turn("Ta 绝对不会做什么？", "这会成为 Ta 的边界。", multiple, "对你说谎", "在你累的时候逼你", "在背后议论别人", "假装认同")
            6 -> turn("Ta 的日常生活发生在哪里？", "一个场景就能让 Ta 更真实。", single, "热闹的大城市", "安静的小镇", "校园", "一个想象中的世界")
            else -> turn("哪一个细节让 Ta 一眼就能被认出来？", "一个习惯、一句口头禅或一件随身物品。", DescribePersonAnswerMode.Text)
        }
    } else {
        when (turnIndex) {
            1 -> turn("At first glance, who is this person to you?", "Pick the closest feeling, or describe them in your own words.", single, "An old friend from daily life", "A mentor who sees further", "A character from a story I love", "Someone entirely new")
            2 -> turn("What temperament do they carry?", "Choose as many as fit.", multiple, "Warm and gentle", "Calm and reserved", "Witty and playful", "Sharp and honest")
            3 -> turn("How do they usually talk with you?", "Think of how your conversations feel.", single, "Listens first, answers softly", "Teases and jokes around", "Gives straight advice", "Asks questions that make me think")
            4 -> turn("How close should the relationship feel?", "It can change over time; pick a starting point.", single, "Like family", "Close friends", "Friendly, with some distance", "Slowly getting closer")
            5 -> turn("What would they never do?", "This becomes their boundary.", multiple, "Lie to me", "Push me when I'm tired", "Gossip about others", "Pretend to agree")
            6 -> turn("Where does their everyday life happen?", "One scene makes them feel real.", single, "A busy city", "A quiet small town", "A campus", "Somewhere imaginary")
            else -> turn("What one detail makes them unmistakable?", "A habit, a catchphrase, or something they always carry.", DescribePersonAnswerMode.Text)
        }
    }
}
