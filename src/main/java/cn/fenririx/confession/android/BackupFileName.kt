package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.ProductRegistry
import cn.fenririx.confession.android.data.normalizeAppLanguageCode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The name the save picker suggests for a backup, e.g. "Confession-Backup-20250101-093000.json";
 * the word for backup is Chinese for a Chinese interface, English otherwise.
 */
internal fun backupFileName(languageCode: String): String {
    val label = if (normalizeAppLanguageCode(languageCode) == "zh") "备份" else "Backup"
    val time = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
    return "${ProductRegistry.confession.displayName}-$label-$time.json"
}
