/*
 * Fills a LazyListScope with the rows of the relationship debug list. Four fixed rows come first,
 * in this order: the summary card, the replay section, the QA form and the filters. After them
 * comes either one empty-state row or, for each section of the filtered snapshot, a header
 * followed by one card per item. The state holders given to the constructor are handed on to those
 * rows unchanged, so their writes reach the caller's own state. Tapping an item card runs a select
 * action built from that item and selectedItem, which the copy and dismiss actions here later
 * reset to null.
 */
package cn.fenririx.confession.android

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.LiveSocialQaBaselineComparison
import cn.fenririx.confession.android.data.LiveSocialQaSuiteReport
import cn.fenririx.confession.android.data.SocialRelationshipDebugItem
import cn.fenririx.confession.android.data.SocialRelationshipDebugSnapshot
import cn.fenririx.confession.android.data.SocialSystemTuningReport
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * Both snapshots are kept. The summary card gets both and the filters get the full one, while the
 * section and item rows are built only from filteredSnapshot.
 */
internal class SocialRelationshipDebugLazyContent(
    private val filteredSnapshot: SocialRelationshipDebugSnapshot,
    private val snapshot: SocialRelationshipDebugSnapshot,
    private val friends: State<List<Friend>>,
    private val preferences: State<AppPreferencesSnapshot>,
    private val groupChats: State<List<GroupChat>>,
    private val socialSystemTuningReport: MutableState<SocialSystemTuningReport?>,
    private val chatsViewModel: ChatsViewModel,
    private val liveSocialQaReport: MutableState<LiveSocialQaSuiteReport?>,
    private val liveSocialQaBaselineReport: MutableState<LiveSocialQaSuiteReport?>,
    private val liveSocialQaComparison: MutableState<LiveSocialQaBaselineComparison?>,
    private val liveSocialQaBaselineStore: SharedPreferences,
    private val context: Context,
    private val liveSocialQaExportLabel: String,
    private val liveSocialQaSectionLabel: String,
    private val liveSocialQaExportComparisonLabel: String,
    private val searchText: MutableState<String>,
    private val selectedFriendId: MutableState<String?>,
    private val selectedPairKey: MutableState<String?>,
    private val unknownPairName: String,
    private val relationshipDebugTitle: String,
    private val selectedItem: MutableState<SocialRelationshipDebugItem?>,
) : (LazyListScope) -> Unit {
    /**
     * Runs when the lazy list declares its content. Each scope.item or scope.items call appends
     * rows in the order they are made here, so the fixed rows always sit above the sections.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item {
            SocialRelationshipDebugCardItem(
                snapshot = snapshot,
                filteredSnapshot = filteredSnapshot,
                friendsState = friends,
                preferencesState = preferences,
            )
        }
        scope.item {
            SocialReplaySectionItem(
                friends = friends,
                groupChats = groupChats,
                preferences = preferences,
                socialSystemTuningReport = socialSystemTuningReport,
                chatsViewModel = chatsViewModel,
            )
        }
        scope.item {
            SocialRelationshipDebugFormSection(
                preferences = preferences,
                liveSocialQaReport = liveSocialQaReport,
                liveSocialQaBaselineReport = liveSocialQaBaselineReport,
                liveSocialQaComparison = liveSocialQaComparison,
                liveSocialQaBaselineStore = liveSocialQaBaselineStore,
                context = context,
                liveSocialQaExportLabel = liveSocialQaExportLabel,
                liveSocialQaSectionLabel = liveSocialQaSectionLabel,
                liveSocialQaExportComparisonLabel = liveSocialQaExportComparisonLabel,
            )
        }
        // The three mutable holders are passed as they are, so anything the filter row writes
        // lands in the same state objects the caller owns.
        scope.item {
            SocialRelationshipFiltersItem(
                searchText = searchText,
                selectedFriendId = selectedFriendId,
                selectedPairKey = selectedPairKey,
                friends = friends,
                snapshot = snapshot,
                unknownPairName = unknownPairName,
            )
        }

        // With zero sections, this single row carries relationshipDebugTitle in place of any
        // headers, so the list holds exactly five rows: the four fixed ones plus this one.
        if (filteredSnapshot.sections.isEmpty()) {
            scope.item { SocialRelationshipEmptyItem(relationshipDebugTitle) }
        } else {
            // Each section adds one header row and then its item rows. For example, two sections
            // with 3 and 2 items add 1 + 3 + 1 + 2 = 7 rows.
            filteredSnapshot.sections.forEach { section ->
                scope.item {
                    SocialRelationshipSectionHeader(section)
                }
                // Rows are keyed by each item's id so Compose keeps per-row state matched to the
                // right item as the list changes. Ids must be unique across every section, since a
                // lazy list rejects a key that is used twice.
                scope.items(
                    items = section.items,
                    key = SocialRelationshipDebugItem::id,
                ) { item ->
                    Card(
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(containerColor = appCardBackground),
                    ) {
                        // The subtitle is capped at two lines and ends with an ellipsis when
                        // longer. The click handler is a fresh select action tied to this row's
                        // item.
                        ListItem(
                            headlineContent = { SocialRelationshipItemTitle(item) },
                            supportingContent = {
                                Text(
                                    item.subtitle,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            },
                            modifier = Modifier.clickable(
                                onClick = SelectSocialRelationshipItemAction(item, selectedItem),
                            ),
                        )
                    }
                }
            }
        }
    }
}
