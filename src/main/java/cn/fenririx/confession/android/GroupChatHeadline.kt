package cn.fenririx.confession.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import cn.fenririx.confession.android.data.GroupChat

@Composable
internal fun GroupChatHeadline(chat: GroupChat) {
    Text(chat.name, fontWeight = FontWeight.SemiBold)
}
