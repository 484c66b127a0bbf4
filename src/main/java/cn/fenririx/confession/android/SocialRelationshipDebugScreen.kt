package cn.fenririx.confession.android

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.LiveSocialQaBaselineComparison
import cn.fenririx.confession.android.data.LiveSocialQaSuiteReport
import cn.fenririx.confession.android.data.SocialDebugTimelineEntry
import cn.fenririx.confession.android.data.SocialRelationshipDebugItem
import cn.fenririx.confession.android.data.SocialSystemTuningReport
import cn.fenririx.confession.android.data.buildSocialRelationshipDebugSnapshot
import cn.fenririx.confession.android.ui.ChatsViewModel
import com.google.gson.Gson

/**
 * The relationship debug screen: the snapshot of friends, groups and the runtime's social state
 * (with the repository's observed interactions added to the timeline), its filters, the long-run
 * replay, live QA and the JSON of a tapped item. Reports and filters live in this screen's state;
 * the QA baseline is also kept in the "liveSocialQaBaseline" preferences.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SocialRelationshipDebugScreen(viewModel: ChatsViewModel, onBackClick: () -> Unit) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val languageCode = LocalAppLanguage.current
    val friends = viewModel.friends.collectAsState()
    val groupChats = viewModel.groupChats.collectAsState()
    val preferences = viewModel.preferences.collectAsState()
    val graphEntries by produceState(emptyMap<String, List<SocialDebugTimelineEntry>>(), friends.value, groupChats.value, preferences.value) {
        value = viewModel.loadSocialRelationGraphDebugEntries()
    }
    val snapshot = remember(friends.value, groupChats.value, preferences.value, graphEntries, languageCode) {
        val runtime = preferences.value.runtime
        buildSocialRelationshipDebugSnapshot(
            friends.value,
            groupChats.value,
            runtime.copy(socialDebugTimeline = runtime.socialDebugTimeline + graphEntries.values.flatten()),
            languageCode
        )
    }
    val searchText = remember { mutableStateOf("") }
    val selectedFriendId = remember { mutableStateOf<String?>(null) }
    val selectedPairKey = remember { mutableStateOf<String?>(null) }
    val filteredSnapshot = snapshot.filtered(selectedFriendId.value, selectedPairKey.value, searchText.value)
    val selectedItem = remember { mutableStateOf<SocialRelationshipDebugItem?>(null) }
    val socialSystemTuningReport = remember { mutableStateOf<SocialSystemTuningReport?>(null) }
    val liveSocialQaBaselineStore = remember { context.getSharedPreferences("liveSocialQaBaseline", Context.MODE_PRIVATE) }
    val liveSocialQaReport = remember { mutableStateOf<LiveSocialQaSuiteReport?>(null) }
    val liveSocialQaBaselineReport = remember {
        mutableStateOf(liveSocialQaBaselineStore.getString("baseline", null)?.let { Gson().fromJson(it, LiveSocialQaSuiteReport::class.java) })
    }
    val liveSocialQaComparison = remember { mutableStateOf<LiveSocialQaBaselineComparison?>(null) }
    val relationshipDebugTitle = uiText("relationshipDebugTitle")
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(relationshipDebugTitle) },
                navigationIcon = { MomentDetailScreenBackButton(onBackClick)() },
                actions = { SocialRelationshipDebugTopBarActions(filteredSnapshot, context, uiText("exportSnapshot"), relationshipDebugTitle) },
            )
        },
        containerColor = appBackground,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.padding(innerPadding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = SocialRelationshipDebugLazyContent(
                filteredSnapshot = filteredSnapshot,
                snapshot = snapshot,
                friends = friends,
                preferences = preferences,
                groupChats = groupChats,
                socialSystemTuningReport = socialSystemTuningReport,
                chatsViewModel = viewModel,
                liveSocialQaReport = liveSocialQaReport,
                liveSocialQaBaselineReport = liveSocialQaBaselineReport,
                liveSocialQaComparison = liveSocialQaComparison,
                liveSocialQaBaselineStore = liveSocialQaBaselineStore,
                context = context,
                liveSocialQaExportLabel = uiText("liveSocialQaExport"),
                liveSocialQaSectionLabel = uiText("liveSocialQaSection"),
                liveSocialQaExportComparisonLabel = uiText("liveSocialQaExportComparison"),
                searchText = searchText,
                selectedFriendId = selectedFriendId,
                selectedPairKey = selectedPairKey,
                unknownPairName = uiText("unnamedFriend"),
                relationshipDebugTitle = relationshipDebugTitle,
                selectedItem = selectedItem,
            ),
        )
    }
    selectedItem.value?.let { item ->
        AlertDialog(
            onDismissRequest = SocialRelationshipDebugDismissAction(selectedItem),
            title = { Text(item.title) },
            text = {
                Text(
                    item.detail,
                    style = MaterialTheme.typography.bodySmall,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                )
            },
            confirmButton = {
                TextButton(onClick = SocialRelationshipDebugCopyAction(clipboard, item, context, uiText("jsonCopied"), selectedItem)) {
                    Text(uiText("copyJSON"))
                }
            },
            dismissButton = {
                TextButton(onClick = SocialRelationshipDebugDismissAction(selectedItem)) { Text(uiText("cancel")) }
            },
        )
    }
}
