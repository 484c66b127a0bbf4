/*
 * Builds the item-content lambda for a lazy list of group names, where three shared state holders
 * set each card's mode: editingGroup picks the card showing the rename field, editingName holds
 * the typed text, and groupToDelete records a pending deletion. Clicking edit sets both editing
 * holders, and saving calls renameGroup on the view model and then clears editingGroup.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.ui.ChatsViewModel

// Each group card shows either an inline rename field or the name with edit/delete actions.
internal fun groupItemContent(items: List<String>, editingName: MutableState<String>, editingGroup: MutableState<String?>, groupToDelete: MutableState<String?>, chatsViewModel: ChatsViewModel): (@Composable LazyItemScope.(Int) -> Unit) = { idx: Int ->
    val groupName = items[idx]
    Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Cards are matched by name, so if items holds the same name twice, both cards enter
            // edit mode together.
            if (editingGroup.value == groupName) {
                // Typed text only updates editingName, and nothing is renamed until the check
                // button is pressed. weight(1f) lets the field fill the row width the button
                // leaves.
                OutlinedTextField(value = editingName.value, onValueChange = { editingName.value = it }, modifier = Modifier.weight(1f), singleLine = true)
                Spacer(Modifier.width(8.dp))
                // Renames using the original name and the edited text unchecked, so blank text
                // is passed through. Clearing editingGroup afterwards returns the card to display
                // mode.
                IconButton(onClick = {
                    chatsViewModel.renameGroup(groupName, editingName.value)
                    editingGroup.value = null
                }) { Icon(Icons.Default.Check, contentDescription = "保存") }
            } else {
                Text(groupName, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                // Seeding editingName with the current name keeps text from an earlier edit out of
                // the field. Replacing editingGroup takes any other card out of edit mode.
                IconButton(onClick = { editingGroup.value = groupName; editingName.value = groupName }) { Icon(Icons.Default.Edit, contentDescription = "重命名") }
                // This click only stores the name in groupToDelete and does not call the view
                // model.
                IconButton(onClick = { groupToDelete.value = groupName }) { Icon(Icons.Default.Delete, contentDescription = "删除") }
            }
        }
    }
}
