package cn.fenririx.confession.android

import android.content.Context

/**
 * Returns a click handler that opens the fixed terms URL through openAboutUrl.
 */
fun OpenTermsLink(context: Context) = {
    openAboutUrl(context, "https://app.example/terms/")
}
