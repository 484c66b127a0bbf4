package cn.fenririx.confession.android

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the address in whatever app handles web links (an ACTION_VIEW intent).
 */
internal fun openAboutUrl(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
