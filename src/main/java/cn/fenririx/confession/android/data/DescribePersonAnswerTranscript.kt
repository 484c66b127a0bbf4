package cn.fenririx.confession.android.data

/**
 * The answers so far as numbered question/answer pairs for the describe-person prompts, e.g.
 * "1. Q: … / A: Warm, Calm · likes tea"; a placeholder line when there are none.
 */
internal fun describePersonAnswerTranscript(answers: List<DescribePersonAnswerDraft>, isZh: Boolean): String {
    if (answers.isEmpty()) return if (isZh) "（还没有回答）" else "(no answers yet)"
    val languageCode = if (isZh) "zh" else "en"
    return answers.mapIndexed { index, answer ->
        if (isZh) {
            "${index + 1}. 问：${answer.questionTitle} / 答：${answer.previewText(languageCode)}"
        } else {
            "${index + 1}. Q: ${answer.questionTitle} / A: ${answer.previewText(languageCode)}"
        }
    }.joinToString("\n")
}
