/*
 * Holds a user's in-progress answer to one describe-person question, seeded from a turn's id,
 * question and answer mode, and derives whether anything was entered plus a short localized
 * preview. A skip counts as input, and preparing a draft for editing clears any skip.
 */
package cn.fenririx.confession.android.data

data class DescribePersonAnswerDraft(
    val questionId: String = "",
    val questionTitle: String = "",
    val answerMode: DescribePersonAnswerMode = DescribePersonAnswerMode.Text,
    val selectedOptionIds: List<String> = emptyList(),
    val selectedOptionTitles: List<String> = emptyList(),
    val freeformText: String = "",
    val skipped: Boolean = false,
) {
    val trimmedFreeformText: String
        get() = freeformText.trim()

    /**
     * True for a skip, any selected option id, or freeform text that is not only whitespace.
     */
    val hasUserInput: Boolean
        get() = skipped || selectedOptionIds.isNotEmpty() || trimmedFreeformText.isNotEmpty()

    fun previewText(languageCode: String): String {
        val zhHans = normalizeAppLanguageCode(languageCode) == "zh"
        if (skipped) {
            return if (zhHans) "这一题已跳过" else "Skipped this one."
        }
        // Example: option titles A and B with freeform x give "A, B · x" in English; with no
        // titles the result is just "x", and with neither it is empty.
        var preview = selectedOptionTitles.joinToString(if (zhHans) "、" else ", ")
        val trimmedFreeform = trimmedFreeformText
        preview = when {
            preview.isNotBlank() && trimmedFreeform.isNotBlank() -> "$preview · $trimmedFreeform"
            trimmedFreeform.isNotBlank() -> trimmedFreeform
            else -> preview
        }
        return preview
    }

    /**
     * A skipped answer drops its options and text here, so editing it starts blank instead of
     * bringing back what was entered before the skip.
     */
    fun editingDraftFor(turn: DescribePersonTurn): DescribePersonAnswerDraft =
        copy(
            questionId = turn.id,
            questionTitle = turn.question,
            answerMode = turn.answerMode,
            selectedOptionIds = if (skipped) emptyList() else selectedOptionIds,
            selectedOptionTitles = if (skipped) emptyList() else selectedOptionTitles,
            freeformText = if (skipped) "" else freeformText,
            skipped = false,
        )

    companion object {
        val Empty = DescribePersonAnswerDraft()

        fun forTurn(turn: DescribePersonTurn): DescribePersonAnswerDraft = DescribePersonAnswerDraft(
            questionId = turn.id,
            questionTitle = turn.question,
            answerMode = turn.answerMode,
        )
    }
}
