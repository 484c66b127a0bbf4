/*
 * Builds styled text in which every match of a search query is highlighted, either with a tinted
 * background or with blue semibold text.
 */
package cn.fenririx.confession.android

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight

/**
 * Marks every case-insensitive occurrence of the query in the text; a blank query marks nothing.
 */
internal fun highlightedSearchText(text: String, query: String, style: SearchHighlightStyle): AnnotatedString = buildAnnotatedString {
    // The whole text is appended first, so the style ranges below index straight into it.
    append(text)
    val spanStyle = when (style) {
        SearchHighlightStyle.Background -> SpanStyle(background = IosBlue.copy(alpha = 0.2f))
        SearchHighlightStyle.Foreground -> SpanStyle(color = IosBlue, fontWeight = FontWeight.SemiBold)
    }
    // A blank query starts at -1 and skips the loop, so empty or all-space queries mark nothing.
    var start = if (query.isBlank()) -1 else text.indexOf(query, ignoreCase = true)
    while (start >= 0) {
        addStyle(spanStyle, start, start + query.length)
        // The search resumes at the end of the previous match, so matches never overlap: "aa" in
        // "aaa" marks only positions 0 to 2.
        start = text.indexOf(query, start + query.length, ignoreCase = true)
    }
}
