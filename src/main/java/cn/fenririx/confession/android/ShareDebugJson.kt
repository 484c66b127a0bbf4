package cn.fenririx.confession.android

import android.content.Context
import android.content.Intent

/**
 * Hands JSON text to the system share sheet, titled chooserTitle, with subject as the subject.
 */
internal fun shareDebugJson(context: Context, chooserTitle: String, subject: String, json: String) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, json)
    context.startActivity(Intent.createChooser(send, chooserTitle))
}
