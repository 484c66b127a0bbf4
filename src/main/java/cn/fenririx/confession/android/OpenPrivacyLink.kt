package cn.fenririx.confession.android

import android.content.Context

/**
 * Returns a click handler that opens the fixed privacy URL through openAboutUrl.
 */
fun OpenPrivacyLink(context: Context) = {
    openAboutUrl(context, "https://app.example/privacy/")
}
