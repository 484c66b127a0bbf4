package cn.fenririx.confession.android

import android.content.Context

/**
 * Returns a click handler that opens the fixed third-party URL through openAboutUrl.
 */
fun OpenThirdPartyLink(context: Context) = {
    openAboutUrl(context, "https://app.example/third-party-sharing/")
}
