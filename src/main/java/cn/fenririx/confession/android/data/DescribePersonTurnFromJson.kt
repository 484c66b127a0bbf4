package cn.fenririx.confession.android.data

import com.google.gson.JsonObject

/**
 * Reads a turn from the model's JSON; a missing or blank field takes the fallback's value. Options
 * without a title are dropped, and one without an id gets "opt-N" by its position.
 */
internal fun describePersonTurnFromJson(element: JsonObject, fallback: DescribePersonTurn): DescribePersonTurn {
    fun text(source: JsonObject, key: String): String? =
        source.get(key)?.asStringOrNull()?.trim()?.takeIf { it.isNotEmpty() }

    val options = element.get("options")?.takeIf { it.isJsonArray }?.asJsonArray
        ?.mapIndexedNotNull { index, item ->
            val option = item.asJsonObjectOrNull() ?: return@mapIndexedNotNull null
            val title = text(option, "title") ?: return@mapIndexedNotNull null
            DescribePersonOption(
                id = text(option, "id") ?: "opt-${index + 1}",
                title = title,
                subtitle = text(option, "subtitle"),
            )
        }
    return DescribePersonTurn(
        id = text(element, "id") ?: fallback.id,
        question = text(element, "question") ?: fallback.question,
        helperText = text(element, "helperText") ?: fallback.helperText,
        answerMode = text(element, "answerMode")?.let(DescribePersonAnswerMode::fromRaw) ?: fallback.answerMode,
        options = options ?: fallback.options,
        textPlaceholder = text(element, "textPlaceholder") ?: fallback.textPlaceholder,
        canSkip = element.get("canSkip")?.asBooleanOrNull() ?: fallback.canSkip,
        isReadyToGenerate = element.get("isReadyToGenerate")?.asBooleanOrNull() ?: fallback.isReadyToGenerate,
    )
}
