/*
 * Builds the centred top app bar for the main screen, choosing its title, leading control and
 * trailing actions from the selected tab. The selection flag and the list of selected moment ids
 * are MutableState values passed in by the caller, so every write here also reaches any other
 * reader of the same state. The Chats and Moments controls move between screens only by navigating
 * to literal route strings. Deleting hands each selected id to momentsViewModel one at a time.
 */
package cn.fenririx.confession.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.PeopleAlt
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import cn.fenririx.confession.android.ui.MomentsViewModel
import cn.fenririx.confession.android.ui.RootUiState

/**
 * The opt-in is required because CenterAlignedTopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ConfessionTopBarContent(
    selectedTab: MainTab,
    navController: NavHostController,
    rootUiState: RootUiState,
    isMomentSelectionMode: MutableState<Boolean>,
    selectedMomentIds: MutableState<List<String>>,
    momentsViewModel: MomentsViewModel,
) {
    CenterAlignedTopAppBar(
        title = {
            when (selectedTab) {
                MainTab.Settings -> Text(stringResource(R.string.settings_title))
                MainTab.Explore -> {
                    Text(
                        buildAnnotatedString {
                            append(stringResource(R.string.explore_title))
                            // Only the text appended inside this block takes the 10sp, 65%-alpha
                            // primary style, so the main Explore title keeps the default Text
                            // style and the secondary string sits beside it, smaller and faded.
                            withStyle(
                                SpanStyle(
                                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.65f),
                                    fontSize = 10.sp,
                                ),
                            ) {
                                append(" " + stringResource(R.string.explore_title_cn))
                            }
                        },
                    )
                }
                MainTab.Chats -> {
                    // The title is the user's own profile name; a name that is blank after
                    // trimming shows unknown_friend instead.
                    val me = rootUiState.preferences.userProfile
                    // One line with an ellipsis keeps a long nickname from wrapping and growing
                    // the bar's height.
                    Text(
                        me.nickname.trim().ifEmpty { stringResource(R.string.unknown_friend) },
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                MainTab.Moments -> {
                    Text(
                        when {
                            // Branch order matters: the non-empty test must come first, because
                            // the plain selection-mode branch below would otherwise match every
                            // selection state. For example, selection mode with 2 ids shows
                            // selected_count formatted with 2, while selection mode with 0 ids
                            // shows select_messages.
                            isMomentSelectionMode.value && selectedMomentIds.value.isNotEmpty() ->
                                stringResource(R.string.selected_count, selectedMomentIds.value.size)
                            isMomentSelectionMode.value -> stringResource(R.string.select_messages)
                            else -> stringResource(R.string.moments_title)
                        },
                    )
                }
            }
        },
        navigationIcon = {
            when {
                // Cancel appears only on Moments while selecting. It clears both states, so
                // entering selection mode again starts with nothing selected. Explore and Settings
                // get no navigation icon, and neither does Moments outside selection mode, because
                // this when has no else branch.
                selectedTab == MainTab.Moments && isMomentSelectionMode.value -> {
                    TextButton(
                        onClick = {
                            isMomentSelectionMode.value = false
                            selectedMomentIds.value = emptyList()
                        },
                    ) {
                        Text(stringResource(R.string.cancel))
                    }
                }
                selectedTab == MainTab.Chats -> {
                    IconButton(onClick = { navController.navigate("selfProfile") }) {
                        Icon(Icons.Default.AccountCircle, contentDescription = null)
                    }
                }
            }
        },
        actions = {
            when (selectedTab) {
                MainTab.Moments -> {
                    if (isMomentSelectionMode.value) {
                        // The delete button stays disabled until at least one id is selected, so
                        // its click never runs on an empty list.
                        TextButton(
                            onClick = {
                                // Delete every selected moment, then leave selection mode
                                selectedMomentIds.value.forEach { momentsViewModel.deleteMoment(it) }
                                selectedMomentIds.value = emptyList()
                                isMomentSelectionMode.value = false
                            },
                            enabled = selectedMomentIds.value.isNotEmpty(),
                        ) {
                            Text(stringResource(R.string.delete_selected))
                        }
                    } else {
                        // Entering selection mode leaves selectedMomentIds untouched and relies on
                        // the cancel and delete paths having already emptied it.
                        IconButton(onClick = { isMomentSelectionMode.value = true }) {
                            Icon(Icons.Default.CheckCircle, contentDescription = stringResource(R.string.select_messages))
                        }
                        IconButton(onClick = { navController.navigate("momentComposer") }) {
                            Icon(Icons.Default.Add, contentDescription = stringResource(R.string.compose_moment))
                        }
                    }
                }
                MainTab.Chats -> {
                    // These literal routes, like selfProfile and momentComposer above, only work
                    // if the NavHost registers destinations with exactly these strings.
                    IconButton(onClick = { navController.navigate("groupEdit/new") }) {
                        Icon(Icons.Default.GroupAdd, contentDescription = stringResource(R.string.new_group))
                    }
                    IconButton(onClick = { navController.navigate("friendEdit/new") }) {
                        Icon(Icons.Default.PeopleAlt, contentDescription = stringResource(R.string.show_new_friend))
                    }
                }
                else -> Unit
            }
        },
    )
}
