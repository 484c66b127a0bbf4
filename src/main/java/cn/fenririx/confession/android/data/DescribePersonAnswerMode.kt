/*
 * Names the three ways a question can be answered and maps loose raw strings onto them; only Text
 * lacks options, and only MultipleChoice allows several selections.
 */
package cn.fenririx.confession.android.data

enum class DescribePersonAnswerMode(val rawValue: String) {
    SingleChoice("single_choice"),
    MultipleChoice("multiple_choice"),
    Text("text");

    val supportsOptions: Boolean
        get() = this != Text

    val allowsMultipleSelection: Boolean
        get() = this == MultipleChoice

    companion object {
        fun fromRaw(raw: String?): DescribePersonAnswerMode {
            // Null, blank or unrecognised values fall back to Text.
            return when (raw?.trim()?.lowercase()) {
                "single_choice", "single-choice", "single", "choice" -> SingleChoice
                "multiple_choice", "multiple-choice", "multiple", "multi", "multi_choice" -> MultipleChoice
                else -> Text
            }
        }
    }
}
