/*
 * Lays out one 88 dp wide tappable tile per image search result as content of a flow row. Each
 * tile holds a cropped image with rounded corners over a faint black backdrop, plus a one-line
 * muted caption. Tapping a tile passes that tile's result to the onSelect callback given at
 * construction. The caller invokes the instance with the FlowRowScope, so the tiles wrap according
 * to that flow row.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import cn.fenririx.confession.android.data.ImageSearchResult

import coil.compose.AsyncImage

/**
 * The opt-in is needed because FlowRowScope belongs to Compose's experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
internal class AvatarSearchResultsFlowRowContent(
    private val results: List<ImageSearchResult>,
    private val onSelect: (ImageSearchResult) -> Unit
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Tiles follow the order of the list. An empty list draws nothing. Duplicate entries give
        // duplicate tiles, and each one reports its own element.
        for (result in results) {
            // The column is as wide as the 88 dp image, so a long caption is cut to one ellipsized
            // line within the tile. The image model prefers thumbnailUrl. For example, when
            // thumbnailUrl is blank, contentUrl is loaded instead.
            Column(
                modifier = Modifier
                    .width(88.dp)
                    .clickable(
                        onClick = { onSelect(result) }
                    ),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                content = {
                    AsyncImage(
                        model = result.thumbnailUrl.ifBlank { result.contentUrl },
                        contentDescription = result.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(88.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(Color.Black.copy(alpha = 0.05f))
                    )
                    // Label falls back to the source host, then to a generic caption.
                    Text(
                        text = result.title.ifBlank { result.sourceHost }
                            .ifBlank { uiText("searchImage") },
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall,
                        color = appMutedText
                    )
                }
            )
        }
    }
}
