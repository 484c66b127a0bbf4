package cn.fenririx.confession.android

import android.content.Context

/**
 * Returns a click handler that passes Context and a fixed URL to openAboutUrl.
 */
fun OpenDeleteAccountLink(context: Context) = {
    openAboutUrl(context, "https://app.example/delete-account/")
}
